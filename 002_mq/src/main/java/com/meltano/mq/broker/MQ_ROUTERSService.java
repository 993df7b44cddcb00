/*
 * Reads and writes rows of the mq_routers table in the mq database. Rows are filtered by OWNER,
 * which holds a broker id, and by OWNER_TYPE, whose two named values are the MQ and CAMEL
 * constants; the overloads without an owner type default to MQ. Inserts draw keys from the
 * mq_routers generator, list queries sort by ORDERBY, and updateOrder rewrites that column in one
 * batch. Most methods catch failures, print the stack trace and return null or false, while
 * addNode and modifyNode wrap them in MQServiceException.
 */
package com.meltano.mq.broker;

import com.meltano.mq.MQServiceException;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: MQ_ROUTERSService</p>
 *
 * <p>Description: 路由管理数据处理Service</p>
 */
public class MQ_ROUTERSService {
    /**
     * OWNER_TYPE value used by every overload that takes no owner type.
     */
    public final static String OWNER_MQ="MQ";
    /**
     * Alternative OWNER_TYPE value, not referenced elsewhere in this class.
     */
    public final static String OWNER_CAMEL="CAMEL";
	public MQ_ROUTERSService() {
	}

	/**
	 * Keys come from the generator kept under the name mq_routers. A parse or SQL failure is
	 * logged and thrown.
	 */
	public int getNextStringPrimaryKey() throws SQLException {
		int id = 0;
		DBUtil sdbutil = new DBUtil();
		try {

			// The generator returns a String, so a key that is not numeric fails here in parseInt
			// with NumberFormatException.
			id = Integer.parseInt(sdbutil.getNextStringPrimaryKey("mq_routers"));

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
	 * 添加到MQ_ROUTERS表中。
	 *
	 * @param mn
	 *            MQ_ROUTERS
	 * @return int(主键值)
	 */
	public int addNode(MQ_ROUTERS mn) throws MQServiceException {

		try {
			// Any failure, including key generation, reaches the caller only as MQServiceException
			// with a fixed message; the cause is printed but not attached.
			int id = this.getNextStringPrimaryKey();
			PreparedDBUtil dbutil = new PreparedDBUtil();
			StringBuilder insertsql = new StringBuilder ();
			insertsql.append("insert into mq_routers ").append(
					"  (router_id, OWNER, router_name, router_regular, isvalid,importclass,OWNER_TYPE,ORDERBY) ").append(
					"values ")
					.append(
							"  (?, ?, ?, ?, ?,?,?,?)");
			// Parameter positions 1 to 8 follow the column list above; OWNER is bound as the int
			// broker id.
			dbutil.preparedInsert("mq", insertsql.toString());
			dbutil.setInt(1, id);
			dbutil.setInt(2, mn.getOWNER());
			dbutil.setString(3, mn.getROUTER_NAME());
			dbutil.setString(4, mn.getROUTER_REGULAR());
			dbutil.setInt(5, mn.getISVALID());
			dbutil.setString(6, mn.getIMPORTCLASS());
            dbutil.setString(7, mn.getOWNER_TYPE());
			dbutil.setInt(8, mn.getORDERBY());
			dbutil.executePrepared();
			return id;

		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException(
					"<MQ_ROUTERSService.addNode()> method occurs an exception!");
		}

	}

	/**
	 * Reads the next value of SEQ_MQ_SERVER; an SQL failure is printed and yields 0.
	 */
	private int getSeqNext() {
		DBUtil sdbutil = new DBUtil();
		String sql = "select SEQ_MQ_SERVER.NEXTVAL from dual";
		try {
			sdbutil.executeSelect("mq", sql);
			return Integer.parseInt(sdbutil.getString(0, 0));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 修改路由规则表
	 *
	 * @param mn
	 *            MQ_ROUTERS
	 * @throws MQServiceException
	 * @return boolean
	 */
	public boolean modifyNode(MQ_ROUTERS mn) throws MQServiceException {
		PreparedDBUtil dbutil = new PreparedDBUtil();
		// Only OWNER, router_name, router_regular, isvalid and importclass change; OWNER_TYPE and
		// ORDERBY keep their stored values, and ORDERBY is changed through updateOrder.
		String updatesql = "update mq_routers "
				+ "   set OWNER = ?, "
				+ "       router_name = ?, "
				+ "       router_regular = ?, "
				+ "       isvalid = ?, "
				+ "       importclass = ? "
				+ " where router_id = ?";
		try {
			dbutil.preparedUpdate("mq", updatesql);
			dbutil.setInt(1, mn.getOWNER());
			dbutil.setString(2, mn.getROUTER_NAME());
			dbutil.setString(3, mn.getROUTER_REGULAR());
			dbutil.setInt(4, mn.getISVALID());
			dbutil.setString(5, mn.getIMPORTCLASS());
			dbutil.setInt(6, mn.getROUTER_ID());
			dbutil.executePrepared();

		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException(
					"<MQ_ROUTERSService.modifyNode()> method occurs an exception!");
		}
		// Returns true whenever no exception occurred, whether or not a row matched router_id.
		return true;
	}

	/**
	 * 根据broker ID分页获取路由规则数据
	 *
	 * @param offset
	 * @param maxPagesize
	 * @param broker_id
	 * @return ListInfo
	 */
	public ListInfo getMqNode(int offset, int maxPagesize, int broker_id) {
        return getMqNode(offset,maxPagesize,broker_id,OWNER_MQ);
    }
    public ListInfo getMqNode(int offset, int maxPagesize, int broker_id,String ownerType) {
		ListInfo listInfo = new ListInfo();
		List<MQ_ROUTERS> datas = new ArrayList<MQ_ROUTERS>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from mq_routers where OWNER=? and OWNER_TYPE=? order by ORDERBY");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			// Offset and page size go to preparedSelect so the framework pages the query, and the
			// total size is read back from the same helper.
			db.preparedSelect("mq", sql.toString(), offset, maxPagesize);
			db.setInt(1, broker_id);
            db.setString(2,ownerType);
			datas = db.executePreparedForList(MQ_ROUTERS.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so callers get null rather than an empty list.
		return null;
	}

	/**
	 * 根据broker ID获取路由规则数据
	 *
	 * @param broker_id
	 * @return ListInfo
	 */
	public ListInfo getMqNode(int broker_id) {
        return getMqNode(broker_id,OWNER_MQ);
    }

    /**
     * 根据broker ID和所有者类型获取路由规则数据
     *
     * @param broker_id
     * @param ownerType
     * @return ListInfo
     */
    public ListInfo getMqNode(int broker_id,String ownerType) {
		ListInfo listInfo = new ListInfo();
		StringBuffer sql = new StringBuffer();
		sql.append("select * ").append("  from mq_routers where OWNER=? and OWNER_TYPE = ? order by ORDERBY");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedSelect("mq", sql.toString());
			db.setInt(1, broker_id);
            db.setString(2,ownerType);
			listInfo.setDatas(db.executePreparedForList(MQ_ROUTERS.class));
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
					"delete from MQ_ROUTERS where ROUTER_ID in (");
			// Example: "3, 7" splits into "3" and " 7", the SQL ends with "in (?,?)", and the
			// second loop binds "3" and "7" after trimming, as strings.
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
		// Any failure, including a null id that makes split throw, is printed and reported as
		// false.
		return false;
	}

	/**
	 * 根据排序字段对路由规则的顺序进行更改
	 */
	public boolean updateOrder(List<MQ_ROUTERS> list) {
		StringBuffer sql = new StringBuffer();
		// A null or empty list is rejected before any database work.
		if (list == null || list.size() == 0) {
			return false;
		} else {
			try {
				PreparedDBUtil db = new PreparedDBUtil();
				// preparedUpdate below is called without a database name, so the name is set on
				// the helper first.
				db.setPrepareDBName("mq");
				for (int i = 0; i < list.size(); i++) {
					MQ_ROUTERS routers = list.get(i);
					sql.append("update mq_routers set ORDERBY=? ").append(
							" where router_id=?");
					db.preparedUpdate(sql.toString());
					db.setInt(1, routers.getORDERBY());
					db.setString(2, String.valueOf(routers.getROUTER_ID()));
					// Queues this row's ORDERBY and router_id, the id bound as a string; sql is
					// cleared afterwards so the next pass builds a single update again.
					db.addPreparedBatch();
					sql.setLength(0);
				}
				// All queued updates run together; only SQLException is caught and turned into
				// false.
				db.executePreparedBatch();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	/**
	 * 判断是否重名
	 *
	 * @param name
	 *            String
	 * @return boolean
	 */
	public boolean checkSameName(String brokerId, String name) {
       return checkSameName(brokerId, name, OWNER_MQ);
    }

    /**
     * 判断是否重名
     *
     * @param name
     *            String
     * @return boolean
     */
    public boolean checkSameName(String brokerId, String name,String ownerType) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select count(1) from mq_routers where OWNER=? and ROUTER_NAME=? and OWNER_TYPE=?")
				;
		PreparedDBUtil prepared = new PreparedDBUtil();
		try {
			prepared.preparedSelect("mq", sql.toString());
			// brokerId is bound as a string against OWNER, while addNode binds OWNER as an int.
			prepared.setString(1, brokerId);
			prepared.setString(2, name);
            prepared.setString(3, ownerType);
			prepared.executePrepared();
			// The count comes from row 0, column 0; any positive count means a router with that
			// name already exists for this owner and type, and a failed query reads as no
			// duplicate.
			int count = prepared.getInt(0, 0);
			if (count <= 0)
				return false;
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据节点对象的ID取得节点对象
	 *
	 * @param id
	 *            String
	 * @return MQ_ROUTERS
	 */
	public MQ_ROUTERS getMQ_ROUTERSById(String id) {
		String sql = "select * from mq_routers where ROUTER_ID = ?";
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect("mq", sql);
			pd.setString(1, id);
			// Maps the matching row onto MQ_ROUTERS; on SQLException the stack trace is printed
			// and null is returned.
			return pd.executePreparedForObject(MQ_ROUTERS.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
