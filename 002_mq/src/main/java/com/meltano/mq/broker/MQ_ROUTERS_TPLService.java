/*
 * Manages routing-rule templates in the mq_rules_tpl table: it creates them with a name check,
 * edits, lists and deletes them, and copies existing router rules into new templates. Keys come
 * from the mq_rules_tpl generator. addRuleToTemplate reads each chosen mq_routers row and queues
 * one insert per row inside a transaction, so the whole batch commits together or is rolled back.
 * Read and delete failures are printed and returned as null or false, while write failures become
 * MQServiceException carrying the cause's message.
 */
package com.meltano.mq.broker;

import com.meltano.mq.MQServiceException;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.orm.transaction.TransactionManager;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.RollbackException;

public class MQ_ROUTERS_TPLService {

	public MQ_ROUTERS_TPLService() {
	}
	
	
	/**
	 * 获得路由规则模板表的主键
	 * */
	public  int getPrimaryKey() throws NumberFormatException, SQLException{
		DBUtil db = new DBUtil();
		// Nothing is caught here: a key that is not numeric throws NumberFormatException to the
		// caller.
		return Integer.parseInt(db.getNextStringPrimaryKey("mq_rules_tpl"));
	}

	/**
	 * 添加到MQ_RULES_TPL表中。
	 *
	 * @param mn
	 *            MQ_ROUTERS_TPL
	 * @return int(主键值)
	 */
	public int addNode(MQ_ROUTERS_TPL mn) throws MQServiceException{
		// A failed name check counts as no duplicate, so the insert then goes ahead.
		if(this.checkMQ_ROUTERS_TPL(mn)){
			throw new MQServiceException("名为【" + mn.getRULES_NAME() +"】的模板已经存在！");
		}
		try {
			int id = this.getPrimaryKey();
			PreparedDBUtil dbutil = new PreparedDBUtil();
			String insertsql = "insert into mq_rules_tpl "
					+ " (rule_tpl_id, rules, rules_name, modifiable, tpl_auth,tpl_desc,rute_image,importclass,TPL_TYPE) "
					+ "values "
					+ "  (?, ?, ?, ?, ?,?,?,?,?)";
			dbutil.preparedInsert("mq", insertsql);
			dbutil.setInt(1, id);
			// RULES and TPL_DESC are trimmed, so a null in either ends in the catch below as
			// MQServiceException; the description is bound as a CLOB.
			dbutil.setString(2, mn.getRULES().trim());
			dbutil.setString(3, mn.getRULES_NAME());
			dbutil.setInt(4, mn.getMODIFIABLE());
			dbutil.setString(5, mn.getTPL_AUTH()); 
			dbutil.setClob(6, mn.getTPL_DESC().trim());
			dbutil.setString(7, mn.getRUTE_IMAGE());
			dbutil.setString(8, mn.getIMPORTCLASS());
            dbutil.setInt(9,1);     //模板类型固定为1
			
			dbutil.executePrepared();
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException(
					"<MQ_ROUTERS_TPLService.addNode()> method occurs an exception!"+e.getMessage());
		}
	}
	
	/**
	 * 判断同名模板是否已经存在
	 * */ 
	public boolean checkMQ_ROUTERS_TPL(MQ_ROUTERS_TPL mn){
		PreparedDBUtil dbutil = new PreparedDBUtil();
		// Names are compared across all templates, whatever their type or author.
		String sql="select count(1) from mq_rules_tpl where rules_name = ?";
		
		try {
			dbutil.preparedSelect("mq", sql);
			dbutil.setString(1, mn.getRULES_NAME());
			dbutil.executePrepared();
			int counts = dbutil.getInt(0, 0);
			if (counts <= 0)
				return false;
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 修改mq_rules_tpl表
	 *
	 * @param mn
	 *            MQ_ROUTERS_TPL
	 * @throws MQServiceException
	 * @return boolean
	 */
	public boolean modifyNode(MQ_ROUTERS_TPL mn) throws MQServiceException {
		PreparedDBUtil dbutil = new PreparedDBUtil();
		String updatesql = "update mq_rules_tpl "
				+ "   set rules = ?, " + "       rules_name = ?, "
				+ "       modifiable = ?, "
				+ "       tpl_desc = ?,"
				+ "       rute_image = ?,"
				+ "       importclass = ? "
				+ " where rule_tpl_id = ?";
		String updatesql2 = "update mq_rules_tpl "
			+ "   set rules = ?, " + "       rules_name = ?, "
			+ "       modifiable = ?, "
			+ "       tpl_desc = ?,"
		    + "       importclass = ? "
			+ " where rule_tpl_id = ?";
		try {
			// A null RUTE_IMAGE selects the second statement, which leaves the stored image
			// untouched. Neither statement changes tpl_auth or TPL_TYPE.
			if (mn.getRUTE_IMAGE() != null) {
				dbutil.preparedUpdate("mq", updatesql);
				dbutil.setString(1, mn.getRULES().trim());
				dbutil.setString(2, mn.getRULES_NAME());
				dbutil.setInt(3, mn.getMODIFIABLE());
				dbutil.setString(4, mn.getTPL_DESC().trim());
				dbutil.setString(5, mn.getRUTE_IMAGE());
				dbutil.setString(6, mn.getIMPORTCLASS());
				dbutil.setInt(7, mn.getRULE_TPL_ID());
			} else {
				dbutil.preparedUpdate("mq", updatesql2);
				dbutil.setString(1, mn.getRULES().trim());
				dbutil.setString(2, mn.getRULES_NAME());
				dbutil.setInt(3, mn.getMODIFIABLE());
				dbutil.setString(4, mn.getTPL_DESC().trim());
				dbutil.setString(5, mn.getIMPORTCLASS());
				dbutil.setInt(6, mn.getRULE_TPL_ID());
			}
			dbutil.executePrepared();

		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException(
					"<MQ_ROUTERS_TPLService.modifyNode()> method occurs an exception!"+e.getMessage());
		}
		return true;
	}

	/**
	 * 分页查询所有的路由规则模板
	 *
	 * @param offset
	 * @param maxPagesize
	 * @return ListInfo
	 */
	public ListInfo getRouterTemplate(int offset, int maxPagesize) {
		ListInfo listInfo = new ListInfo();
		List datas = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select rule_tpl_id, rules, rules_name, modifiable,tpl_auth,tpl_desc,rute_image,importclass from mq_rules_tpl ")
				.append("order by rule_tpl_id");
		try {
			DBUtil db = new DBUtil();
			// Offset and page size are handed to the framework, which pages the result and reports
			// the count through getTotalSize.
			datas = db.executeSelectForList("mq", sql.toString(), offset,
					maxPagesize, MQ_ROUTERS_TPL.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ListInfo getRouterTemplate() {
		ListInfo listInfo = new ListInfo();
		List datas = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select rule_tpl_id, rules, rules_name, modifiable, tpl_auth,tpl_desc,rute_image,importclass from mq_rules_tpl ")
				.append("order by rule_tpl_id");
		try {
			DBUtil db = new DBUtil();
			datas = db.executeSelectForList("mq", sql.toString(),
					MQ_ROUTERS_TPL.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 批量删除指定ID的数据或者单独删除指定数据
	 *
	 * @return boolean
	 */
	public boolean deleteNode(String id) {
		try {
			// 逗号分隔的ID逐个绑定为参数
			String[] ids = id.split(",");
			StringBuffer sql = new StringBuffer(
					"delete from MQ_RULES_TPL where RULE_TPL_ID in (");
			// Example: "12,15" gives "in (?,?)", and "12," gives just "in (?)" because split drops
			// trailing empty strings.
			for (int i = 0; i < ids.length; i++) {
				sql.append(i == 0 ? "?" : ",?");
			}
			sql.append(")");
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedDelete("mq", sql.toString());
			for (int i = 0; i < ids.length; i++) {
				db.setString(i + 1, ids[i].trim());
			}
			db.executePrepared();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean addRuleToTemplate(String checkid, String user) throws MQServiceException {
		boolean flag = false;
		PreparedDBUtil db = null;
		TransactionManager tm = new TransactionManager();
		try {
        	// checkid is a comma-separated list of router ids, and each id yields one new
        	// template.
        	String[] ruleid = checkid.split(",");
        	String sqlSelect = "select ROUTER_NAME, ROUTER_REGULAR, IMPORTCLASS from mq_routers where ROUTER_ID=?";
        	String sqlInsert = "insert into mq_rules_tpl ( "
        			+ "rule_tpl_id, rules, rules_name, modifiable, tpl_auth,importclass,tpl_type)"
        			+ "values   (?,?,?,?,?,?,?)";
			// The transaction starts before the first select, so the reads and the batched inserts
			// all run inside it.
			tm.begin();
			PreparedDBUtil dbutil = new PreparedDBUtil();
			for (int i = 0; i < ruleid.length; i++) {
				db = new PreparedDBUtil();
				db.preparedSelect("mq", sqlSelect);
				db.setString(1, ruleid[i].trim());
				db.executePrepared();
				// Values come from row 0 of the result. Each template copies the router's name and
				// rule text, is marked modifiable (1) and type 1, and has the given user as
				// author.
				String ROUTER_NAME = db.getString(0, "ROUTER_NAME");
				String ROUTER_REGULAR = db.getString(0, "ROUTER_REGULAR");
				String IMPORTCLASS = db.getString(0, "IMPORTCLASS");
				// Keys are drawn one per router while the loop runs, before any insert executes.
				int id =Integer.parseInt(DBUtil.getNextStringPrimaryKey("mq_rules_tpl"));
				dbutil.preparedInsert("mq", sqlInsert);
				dbutil.setInt(1, id);
				dbutil.setString(2, ROUTER_REGULAR);
				dbutil.setString(3, ROUTER_NAME);
				dbutil.setInt(4, 1);
				dbutil.setString(5, user); 
				dbutil.setClob(6, IMPORTCLASS);
				dbutil.setInt(7, 1);
				dbutil.addPreparedBatch();
			}
			// The queued inserts run together and are committed only if every select and key
			// lookup before them succeeded.
			dbutil.executePreparedBatch();
			tm.commit();
			flag = true;
		}
		catch (Exception e) {
			// On any failure the transaction is rolled back; a rollback error is only printed, and
			// the original error is rethrown as MQServiceException.
			try {
				tm.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new MQServiceException(
			"<MQ_ROUTERS_TPLService.addRuleToTemplate()> method occurs an exception!"+e.getMessage());
		}
		return flag;
	}
}
