/*
 * Stores and reads mq_connectors rows in the "mq" datasource. addNode takes its key from
 * getNextStringPrimaryKey, deleteNode builds its IN clause with toIdList, and the list methods map
 * rows onto MQ_CONNECTORS beans. Most failures are printed and returned as -1, false or null;
 * checkConnectName instead wraps SQL errors in a thrown Exception. Each method opens its own DB
 * helper, so calls share no state.
 */
package com.meltano.mq.broker;

import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MQ_CONNECTORSService {

	/**
	 * 获取表主键
	 * @return
	 */
	public int getNextStringPrimaryKey() throws SQLException {
		int id = 0;
		new DBUtil();
		try {
			// The key comes from the table's own "mq_connectors" sequence. On a parse or SQL failure the
			// error is printed and thrown, so addNode returns -1.
			id = Integer.parseInt(DBUtil
					.getNextStringPrimaryKey("mq_connectors"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw e;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return id;
	}

	/**
	 * 添加MQ_CONNECTORS
	 * @param mn
	 * @return 返回添加的主键
	 */
	public int addNode(MQ_CONNECTORS mn) {
		try {
			// The key is taken first so the same value is written to connector_id and returned;
			// any CONNECTOR_ID on the bean is ignored.
			int id = getNextStringPrimaryKey();
			PreparedDBUtil dbutil = new PreparedDBUtil();
			// Seven columns are written; CONNECTOR_IP and ISMONITOR are not set by this insert.
			String insertsql = "insert into mq_connectors "
					+ " (broker_id, connector_id, connector_uri, connector_name, con_protocol, cluster_uri,connector_port) "
					+ "values " + " (?, ?, ?, ?, ?, ?,?)";
			dbutil.preparedInsert("mq", insertsql);
			dbutil.setInt(1, mn.getBROKER_ID());
			dbutil.setInt(2, id);
			dbutil.setString(3, mn.getCONNECTOR_URI());
			dbutil.setString(4,mn.getCONNECTOR_NAME());
			dbutil.setString(5, mn.getCON_PROTOCOL());
			dbutil.setString(6, mn.getCLUSTER_URI());
			dbutil.setString(7,mn.getCONNECTOR_PORT());
			dbutil.executePrepared();
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 修改MQ_CONNECTORS
	 * @param mn
	 * @return
	 */
	public boolean modifyNode(MQ_CONNECTORS mn) {
		PreparedDBUtil dbutil = new PreparedDBUtil();
		// Every listed column is overwritten for the row whose connector_id matches, so the bean
		// must carry the values to keep.
		StringBuffer updatesql = new StringBuffer().append("update mq_connectors")
			    .append(" set broker_id = ?,").append(" connector_uri = ?,")
		        .append(" connector_name = ?,").append(" con_protocol = ?,")
		        .append(" cluster_uri = ?,").append(" connector_port = ?")
		        .append(" where connector_id = ?");
		try {
			dbutil.preparedUpdate("mq", updatesql.toString());
			dbutil.setInt(1, mn.getBROKER_ID());
			dbutil.setString(2,mn.getCONNECTOR_URI());
			dbutil.setString(3,mn.getCONNECTOR_NAME());
			dbutil.setString(4,mn.getCON_PROTOCOL());
			dbutil.setString(5, mn.getCLUSTER_URI());
			dbutil.setString(6,mn.getCONNECTOR_PORT());
			dbutil.setInt(7, mn.getCONNECTOR_ID());
			// Prints the statement with its ? placeholders, not the bound values.
			System.out.println(updatesql.toString());
			dbutil.executePrepared();
			// Success means only that nothing threw; an unmatched connector_id still returns true.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取MQ_CONNECTORS对象
	 * @param offset
	 * @param maxPagesize
	 * @param BROKER_ID
	 * @return
	 */
	public ListInfo getMQ_CONNECTORS(int offset, int maxPagesize,int BROKER_ID) {
		ListInfo listInfo = new ListInfo();
		List<MQ_CONNECTORS> list = new ArrayList<MQ_CONNECTORS>();
		StringBuffer sql = new StringBuffer();
		// ISMONITOR is selected here although insert and update never write it, so listed beans
		// can carry it.
		sql
				.append("select broker_id,")
				.append("       connector_id,")
				.append("       connector_uri,")
				.append("       connector_name,")
				.append("       con_protocol,")
				.append("       cluster_uri,ISMONITOR,connector_port ")
				.append("  from mq_connectors where broker_id=?");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			// Paged form: offset and page size go to preparedSelect, and getTotalSize gives the
			// full count for the pager.
			db.preparedSelect("mq", sql.toString(), offset, maxPagesize);
			db.setInt(1, BROKER_ID);
			List<MQ_CONNECTORS> datas = db.executePreparedForList(MQ_CONNECTORS.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
			// null on failure, not an empty ListInfo.
			return null;
		}
	}

	/**
	 * 获取MQ_CONNECTORS对象
	 * @param BROKER_ID
	 * @return
	 */
	public ListInfo getMQ_CONNECTORS(int BROKER_ID) {
		ListInfo listInfo = new ListInfo();
		List<MQ_CONNECTORS> list = new ArrayList<MQ_CONNECTORS>();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select broker_id,")
				.append("       connector_id,")
				.append("       connector_uri,")
				.append("       connector_name,")
				.append("       con_protocol,")
				.append("       cluster_uri,ISMONITOR,connector_port ")
				.append("  from mq_connectors where broker_id=?");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			// No offset or size, so all connectors of the broker are returned.
			db.preparedSelect("mq", sql.toString());
			db.setInt(1, BROKER_ID);
			List<MQ_CONNECTORS> datas = db.executePreparedForList(MQ_CONNECTORS.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 删除MQ_CONNECTORS对象
	 * @param id
	 * @return
	 */
	public boolean deleteNode(String id) {
		try {
			// Only mq_connectors rows are removed; unlike the user delete, nothing else is
			// cleared.
			StringBuffer sql = new StringBuffer("delete from MQ_CONNECTORS where CONNECTOR_ID  in (").append(toIdList(id)).append(")");
			System.out.println(sql.toString());
			DBUtil db = new DBUtil();
			// toIdList has already run, so a malformed id throws before anything reaches the
			// database and the method returns false.
			db.executeDelete("mq", sql.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same parsing as in the user service: "7, '8'" becomes "7,8", and null, empty or non-numeric
	 * parts throw NumberFormatException.
	 */
	private static String toIdList(String ids) {
		if (ids == null) {
			throw new NumberFormatException("null");
		}
		StringBuilder buf = new StringBuilder();
		for (String part : ids.split(",")) {
			String value = part.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1).trim();
			}
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(Long.parseLong(value));
		}
		return buf.toString();
	}

	/**
	 * 校验同名连接
	 * @param connName
	 * @param BROKER_ID
	 * @return
	 */
	public boolean checkConnectName(String connName, String BROKER_ID) throws Exception {
		// Counts rows with this name on the broker; true means the name is taken. Both values are
		// bound as text.
		String sql = "select count(1) from mq_connectors where CONNECTOR_NAME = ? and BROKER_ID = ?";
		PreparedDBUtil dbutil = new PreparedDBUtil();
		try {
			dbutil.preparedSelect("mq", sql);
			dbutil.setString(1, connName);
			dbutil.setString(2, BROKER_ID);
			dbutil.executePrepared();
			if (dbutil.getInt(0, 0) <= 0) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			// SQL errors surface as a thrown Exception here, so callers can tell a failed check
			// from a free name.
			throw new Exception(e);
		}
	}

	/**
	 * 通过ID获取MQ_CONNECTORS对象
	 * @param id
	 * @return
	 */
	public MQ_CONNECTORS getMQ_CONNECTORSById(String id) {
		String sql = "select * from mq_connectors where CONNECTOR_ID = ?";
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect("mq", sql);
			// The id text is bound directly, and the row is mapped onto MQ_CONNECTORS by column
			// name.
			pd.setString(1, id);
			return pd.executePreparedForObject(MQ_CONNECTORS.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

}
