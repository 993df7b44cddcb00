/*
 * Stores and reads mq_mem_conf rows in the "mq" datasource. addNode takes the next key from
 * getNextStringPrimaryKey, and deleteNode builds its IN clause with toIdList. The two checkMenName
 * overloads count name clashes, either across all object types or within one. Most failures are
 * printed and turned into -1, false or null, while the name checks throw instead. No state is kept
 * between calls.
 */
package com.meltano.mq.broker;

import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MQ_MEM_CONFService {

	/**
	 * 获取表主键
	 * @return
	 */
	public int getNextStringPrimaryKey() throws SQLException {
		int id = 0;
		new DBUtil();
		try {
			// The key comes from the table's own "mq_mem_conf" sequence. On a parse or SQL failure the
			// error is printed and thrown, so addNode returns -1.
			id = Integer.parseInt(DBUtil
					.getNextStringPrimaryKey("mq_mem_conf"));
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
	 * 添加MQ_MEM_CONF
	 * @param mn
	 * @return 返回添加的主键
	 */
	public int addNode(MQ_MEM_CONF mn) {
		try {
			// The key is fetched first so it fills config_id and is also the return value; any
			// CONFIG_ID on the bean is ignored.
			int id = getNextStringPrimaryKey();
			PreparedDBUtil dbutil = new PreparedDBUtil();
			String insertsql = "insert into mq_mem_conf "
					+ " (config_id, broker_id, object_type, object_name, mem_limit,DEAD_PREFIX,PRODUCERFLOWCONTROL) "
					+ "values " + " (?, ?, ?, ?, ?,?,?)";
			dbutil.preparedInsert("mq", insertsql);
			// Unlike the user and connector inserts, the key is the first placeholder here,
			// matching this statement's column order.
			dbutil.setInt(1, id);
			dbutil.setInt(2, mn.getBROKER_ID());
			dbutil.setInt(3, mn.getOBJECT_TYPE());
			dbutil.setString(4, mn.getOBJECT_NAME());
			dbutil.setString(5, mn.getMEM_LIMIT());
			dbutil.setString(6, mn.getDEAD_PREFIX());
			// A bean whose flag was never set writes 1 because of the field default.
			dbutil.setInt(7, mn.getPRODUCERFLOWCONTROL());
			dbutil.executePrepared();
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 修改MQ_MEM_CONF
	 * @param mn
	 * @return
	 */
	public boolean modifyNode(MQ_MEM_CONF mn) {
		PreparedDBUtil dbutil = new PreparedDBUtil();
		// Every column except config_id is overwritten for the matching row, including
		// PRODUCERFLOWCONTROL, so a freshly built bean that never set it writes 1.
		String updatesql = "update mq_mem_conf " + "  set broker_id = ?,"
				+ "       object_type = ?," + "       object_name = ?,"
				+ "       mem_limit = ?,"
				+ "       DEAD_PREFIX = ?,"
				+ "       PRODUCERFLOWCONTROL = ?"
				+ " where config_id = ?";
		try {
			dbutil.preparedUpdate("mq", updatesql);
			dbutil.setInt(1, mn.getBROKER_ID());
			dbutil.setInt(2, mn.getOBJECT_TYPE());
			dbutil.setString(3, mn.getOBJECT_NAME());
			dbutil.setString(4, mn.getMEM_LIMIT());
			dbutil.setString(5, mn.getDEAD_PREFIX());
			dbutil.setInt(6, mn.getPRODUCERFLOWCONTROL());
			dbutil.setInt(7, mn.getCONFIG_ID());
			dbutil.executePrepared();
			// Returns true once the statement runs, whether or not a row matched.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取MQ_MEM_CONF对象
	 * @param offset
	 * @param maxPagesize
	 * @param BROKER_ID
	 * @return
	 */
	public ListInfo getMQ_MEM_CONF(int offset, int maxPagesize,int BROKER_ID) {
		ListInfo listInfo = new ListInfo();
		List<MQ_MEM_CONF> list = new ArrayList<MQ_MEM_CONF>();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select config_id, broker_id, object_type, object_name, mem_limit,DEAD_PREFIX,PRODUCERFLOWCONTROL  from mq_mem_conf where broker_id=?");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			// This is the paged form.
			db.preparedSelect("mq", sql.toString(), offset, maxPagesize);
			db.setInt(1, BROKER_ID);
			List<MQ_MEM_CONF> datas = db.executePreparedForList(MQ_MEM_CONF.class);
			listInfo.setDatas(datas);
			// getTotalSize gives the full match count, not the page length, so the pager can work
			// out the number of pages.
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
			// null on failure, not an empty ListInfo.
			return null;
		}
	}

	/**
	 * 获取MQ_MEM_CONF对象
	 * @param BROKER_ID
	 * @return
	 */
	public ListInfo getMQ_MEM_CONF(int BROKER_ID) {
		ListInfo listInfo = new ListInfo();
		List<MQ_MEM_CONF> list = new ArrayList<MQ_MEM_CONF>();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select config_id, broker_id, object_type, object_name, mem_limit,DEAD_PREFIX,PRODUCERFLOWCONTROL  from mq_mem_conf where broker_id=?");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			// No offset or size, so every row for the broker comes back.
			db.preparedSelect("mq", sql.toString());
			db.setInt(1, BROKER_ID);
			List<MQ_MEM_CONF> datas = db.executePreparedForList(MQ_MEM_CONF.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 删除MQ_MEM_CONF对象
	 * @param id
	 * @return
	 */
	public boolean deleteNode(String id) {
		try {
			// toIdList runs while the SQL is built, so a malformed id throws before the delete and
			// the method returns false.
			StringBuffer sql = new StringBuffer("delete from MQ_MEM_CONF where config_id in (").append(toIdList(id)).append(")");
			DBUtil db = new DBUtil();
			db.executeDelete("mq", sql.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same rules as the other services' copies: "3,'4'" becomes "3,4", and null, an empty part or
	 * any non-numeric part throws NumberFormatException.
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
	 * 校验同名对象
	 * @param menName
	 * @param BROKER_ID
	 * @return
	 */
	public boolean checkMenName(String menName, String BROKER_ID) throws Exception {
		// Ignores OBJECT_TYPE, so a name used under any type on the broker counts as taken.
		String sql = "select count(1) from mq_mem_conf where OBJECT_NAME = ? and BROKER_ID = ?";
		PreparedDBUtil dbutil = new PreparedDBUtil();
		try {
			dbutil.preparedSelect("mq", sql);
			dbutil.setString(1, menName);
			dbutil.setString(2, BROKER_ID);
			dbutil.executePrepared();
			if (dbutil.getInt(0, 0) <= 0) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			// The SQLException is wrapped and rethrown, so a failed check is not mistaken for a
			// free name.
			throw new Exception(e);
		}
	}

	/**
	 * 同一代理服务器上同一类型(OBJECT_TYPE)的策略名称是否已存在
	 */
	public boolean checkMenName(String menName, String BROKER_ID, int type) throws Exception {
		// No try block: an SQLException passes straight out, unwrapped, under the declared throws
		// Exception.
		PreparedDBUtil dbutil = new PreparedDBUtil();
		dbutil.preparedSelect("mq", "select count(1) from mq_mem_conf where OBJECT_NAME = ? and BROKER_ID = ? and OBJECT_TYPE = ?");
		dbutil.setString(1, menName);
		dbutil.setString(2, BROKER_ID);
		dbutil.setInt(3, type);
		dbutil.executePrepared();
		// Reads the count from the first column of the first row; any positive count means the
		// name is taken.
		return dbutil.getInt(0, 0) > 0;
	}

	/**
	 * 通过ID获取MQ_MEM_CONF对象
	 * @param id
	 * @return
	 */
	public MQ_MEM_CONF getMQ_MEM_CONFById(String id) {
		String sql = "select * from mq_mem_conf where config_id = ?";
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect("mq", sql);
			// The id is bound as text and the row is mapped onto MQ_MEM_CONF by column name; an
			// SQL error gives null.
			pd.setString(1, id);
			return pd.executePreparedForObject(MQ_MEM_CONF.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}


}
