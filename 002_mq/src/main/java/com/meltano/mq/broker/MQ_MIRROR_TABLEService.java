/*
 * Reads and writes mirror definitions in mq_mirror_table through the "mq" datasource with prepared
 * statements. addNode draws its key from getNextStringPrimaryKey and returns it, and modifyNode
 * and deleteNode address rows by MIRROR_ID. checkMirrorName lets a caller test for a name clash
 * within one broker before saving. Failures surface differently per method: addNode returns -1,
 * modifyNode false, the list queries null and getMQ_MIRROR_TABLEById null after a SQLException,
 * while checkMirrorName and deleteNode throw.
 */
package com.meltano.mq.broker;

import com.meltano.mq.MQServiceException;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MQ_MIRROR_TABLEService {
	/**
	 * 生成Id
	 * @return
	 */
	public int getNextStringPrimaryKey() throws SQLException{
		// A generated key that fails to parse as an int, or a failed lookup, is printed and thrown,
		// so addNode returns -1.
		int id = 0;
		// Asks DBUtil for the next key of mq_mirror_table as a string, which must consist of
		// digits to become an int.
		DBUtil dbutil = new DBUtil();
		try {
			id = Integer.parseInt(dbutil.getNextStringPrimaryKey("mq_mirror_table"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw e;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return id;
	}
	public int addNode(MQ_MIRROR_TABLE mn){
		try {
			// The key is generated here, so any MIRROR_ID already set on the bean is not used; the
			// caller learns the new id only from the return value.
			int id = getNextStringPrimaryKey();
			PreparedDBUtil dbutil = new PreparedDBUtil();
			String insertsql = "insert into mq_mirror_table  (mirror_name, mirror_id, broker_id, remark, mirror_prefix,COPYMESSAGE) values  (?, ?, ?, ?, ?,?)";  
			dbutil.preparedInsert("mq",insertsql);  
			dbutil.setString(1,mn.getMIRROR_NAME());
			dbutil.setInt(2,id);
			dbutil.setInt(3,mn.getBROKER_ID());
			dbutil.setString(4,mn.getREMARK());
			dbutil.setString(5,mn.getMIRROR_PREFIX());
			dbutil.setInt(6,mn.getCOPYMESSAGE());
			dbutil.executePrepared();
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 检查镜像名称是否已存在
	 * @return
	 * @throws Exception 
	 */
	public boolean checkMirrorName(String mirrorName, String BROKER_ID) throws Exception{
		// count(1) yields one row, so getInt(0,0) reads that row's single column; any count above
		// zero means the name is taken for this broker.
		String sql = "select count(1) from mq_mirror_table where MIRROR_NAME = ? and BROKER_ID = ?";
		PreparedDBUtil dbutil = new PreparedDBUtil();
		try {
			dbutil.preparedSelect("mq", sql);
			dbutil.setString(1, mirrorName);
			// The broker id is bound as a string here, while the other statements bind it with
			// setInt.
			dbutil.setString(2, BROKER_ID);
			dbutil.executePrepared();
			int result = dbutil.getInt(0,0);
			if(result <= 0){
				return false;
			}else{
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		
	}
	
	public boolean modifyNode(MQ_MIRROR_TABLE mn){
		
		PreparedDBUtil dbutil = new PreparedDBUtil();
		String updatesql = "update mq_mirror_table " +
							"  set mirror_name = ?, " +
							"      broker_id = ?, " +
							"      remark = ?, " +
							"      mirror_prefix = ?, " +
							"      copymessage = ? where mirror_id = ?";
		try {  
			dbutil.preparedUpdate("mq", updatesql);  
			dbutil.setString(1,mn.getMIRROR_NAME());
			dbutil.setInt(2, mn.getBROKER_ID());
			dbutil.setString(3, mn.getREMARK());
			dbutil.setString(4,mn.getMIRROR_PREFIX());
			dbutil.setInt(5,mn.getCOPYMESSAGE());
			// MIRROR_ID selects the row, and the five other columns are overwritten from the bean.
			dbutil.setInt(6, mn.getMIRROR_ID());
			dbutil.executePrepared();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
	}
	
	public ListInfo getMQ_MIRROR_TABLE(int offset, int maxPagesize,int BROKER_ID){
		ListInfo listInfo = new ListInfo();
		List<MQ_MIRROR_TABLE> datas = new ArrayList<MQ_MIRROR_TABLE>();
		StringBuffer sql = new StringBuffer();
		sql.append("select mirror_name, mirror_id, broker_id, remark, mirror_prefix, COPYMESSAGE from mq_mirror_table where broker_id=?");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			// This preparedSelect overload takes offset and page size, and getTotalSize then
			// supplies the total for the pager, unlike the unpaged variant below.
			db.preparedSelect("mq", sql.toString(), offset, maxPagesize);
			db.setInt(1,BROKER_ID);
			datas = db.executePreparedForList(MQ_MIRROR_TABLE.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return listInfo;
	}
	
	public ListInfo getMQ_MIRROR_TABLE(int BROKER_ID){
		ListInfo listInfo = new ListInfo();
		List<MQ_MIRROR_TABLE> datas = new ArrayList<MQ_MIRROR_TABLE>();
		StringBuffer sql = new StringBuffer();
		sql.append("select mirror_name, mirror_id, broker_id, remark, mirror_prefix, COPYMESSAGE from mq_mirror_table where broker_id=?");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedSelect("mq", sql.toString());
			db.setInt(1,BROKER_ID);
			datas = db.executePreparedForList(MQ_MIRROR_TABLE.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return listInfo;
	}
	
	public boolean deleteNode(String id) throws MQServiceException{
		if (id == null) {
			return true;
		}
		// id 为逗号分隔的多个镜像ID，逐个绑定参数
		String[] ids = id.split(",");
		StringBuffer sql = new StringBuffer("delete from mq_mirror_table where MIRROR_ID in(");
		for (int i = 0; i < ids.length; i++) {
			sql.append(i == 0 ? "?" : ",?");
		}
		sql.append(")");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedDelete("mq", sql.toString());
			for (int i = 0; i < ids.length; i++) {
				db.setString(i + 1, ids[i].trim());
			}
			db.executePrepared();
		} catch (Exception e) {
			throw new MQServiceException(e);
		}
		return true;
	}
	

	
	public MQ_MIRROR_TABLE getMQ_MIRROR_TABLEById(String mirrorId){
		String sql = "select * from mq_mirror_table where MIRROR_ID = ?";
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect("mq", sql);
			pd.setString(1, mirrorId);
			return pd.executePreparedForObject(MQ_MIRROR_TABLE.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null; 
	}

}
