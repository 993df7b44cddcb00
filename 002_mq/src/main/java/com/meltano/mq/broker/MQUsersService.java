/*
 * Stores and reads mq_users rows in the "mq" datasource through the poolman DBUtil and
 * PreparedDBUtil helpers. Each method opens its own helper, so calls share no state. addNode draws
 * its key from getNextStringPrimaryKey before inserting. getUserNames and deleteNode pass their
 * comma-separated id text through toIdList, which rewrites each id as a parsed number before it
 * goes into an IN clause. Failures are printed and mapped to -1, false or null instead of being
 * thrown, except in the key lookup, which rethrows.
 */
package com.meltano.mq.broker;

import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MQUsersService implements Serializable {
	/**
	 * 获取表主键
	 * @return
	 */
	public int getNextStringPrimaryKey() throws SQLException {
		// Both failure paths rethrow, so this initial 0 is never returned.
		int id = 0;
		new DBUtil();
		try {
			// The key is drawn from the table's own "mq_users" sequence.
			// On a parse or SQL failure the error is printed and thrown, so addNode returns -1.
			id = Integer.parseInt(DBUtil.getNextStringPrimaryKey("mq_users"));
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
	 * 添加MQUsers
	 * @param mn
	 * @return 返回添加的主键
	 */
	public int addNode(MQUsers mn) {
		try {
			// The key is fetched before the insert, so the same value is written to user_id and
			// returned; any USER_ID already set on the bean is ignored.
			int id = getNextStringPrimaryKey();
			PreparedDBUtil dbutil = new PreparedDBUtil();
			String insertsql = "insert into mq_users " + " (broker_id, user_id, user_name, user_password)" + "values " + " (?, ?, ?, ?)";
			dbutil.preparedInsert("mq", insertsql);
			dbutil.setInt(1, mn.getBROKER_ID());
			dbutil.setInt(2, id);
			dbutil.setString(3, mn.getUSER_NAME());
			dbutil.setString(4, mn.getUSER_PASSWORD());		
			dbutil.executePrepared();
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			// -1 is the only failure signal callers get; the cause is only printed.
			return -1;
		}
	}
	
	/**
	 * 获取用户名，以逗号分隔
	 * @param userId
	 * @return
	 */
	public String getUserNames(String userId){
		// Stays null when the query fails, an id is malformed or nothing matches; otherwise names
		// are joined in result order, e.g. rows "ann" and "bob" give "ann,bob".
		String userNames = null;
		StringBuffer sql = new StringBuffer();
		DBUtil db = new DBUtil();
		try {
			// toIdList throws NumberFormatException for a null or non-numeric id, and the second
			// catch turns that into a null result.
			sql.append("select USER_NAME from mq_users where USER_ID in(").append(toIdList(userId)).append(")");
			db.executeSelect("mq", sql.toString());
			if(db.size()>0){
				for(int i=0;i<db.size();i++){
					// The first name is stored without a separator, so the joined text has no
					// leading comma.
					if(userNames == null){
						userNames = db.getString(i, "USER_NAME");
					}else{
						userNames += "," + db.getString(i, "USER_NAME");
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return userNames;
	}

	/**
	 * Rebuilds a comma-separated id list from parsed longs, e.g. " '12', 7" becomes "12,7". A null
	 * input, an empty part such as in "1,,2", or any non-numeric part throws
	 * NumberFormatException; trailing empty parts, as in "1,2,", are dropped by String.split.
	 */
	private static String toIdList(String ids) {
		if (ids == null) {
			throw new NumberFormatException("null");
		}
		StringBuilder buf = new StringBuilder();
		for (String part : ids.split(",")) {
			String value = part.trim();
			// The length check keeps a lone "'" from counting as both its opening and its closing
			// quote.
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
	 * 校验同名用户
	 * @param mn
	 * @return
	 */
	public boolean checkMQUser(MQUsers mn){
		// True when the same broker already has a user with this name.
		StringBuffer sql = new StringBuffer()
							.append("select count(1) from mq_users where broker_id=? and user_name=?")
							;
		PreparedDBUtil db = new PreparedDBUtil();
		try{
			db.preparedSelect("mq", sql.toString());
			// The broker id is bound as text here, while the insert binds it as an int.
			db.setString(1, String.valueOf(mn.getBROKER_ID()));
			db.setString(2, mn.getUSER_NAME());
			db.executePrepared();
			// getInt(0,0) reads the count from the first column of the only row.
			if(db.getInt(0,0)<=0)return false;
			else return true;
		}catch(SQLException e){
			e.printStackTrace();
			// A query failure is reported the same way as "no duplicate".
			return false;
		}
	}
	
	/**
	 * 修改MQUsers
	 * @param mn
	 * @return
	 */
	public boolean modifyNode(MQUsers mn){
		PreparedDBUtil dbutil = new PreparedDBUtil();
		// Rows are matched on user_id, and name and password are always overwritten, so the bean
		// must carry the values to keep.
		String updatesql = "update mq_users " + "  set broker_id = ?,       user_name = ?,       user_password = ? " 
			+ "where user_id = ?";
		try {
			dbutil.preparedUpdate("mq", updatesql);
			dbutil.setInt(1, mn.getBROKER_ID());
			dbutil.setString(2, mn.getUSER_NAME());
			dbutil.setString(3, mn.getUSER_PASSWORD());
			dbutil.setInt(4, mn.getUSER_ID());
			dbutil.executePrepared();
			// True means only that nothing threw; the update count is not checked, so an unmatched
			// user_id still reports success.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 获取MQUsers对象
	 * @param offset
	 * @param maxPagesize
	 * @param BROKER_ID
	 * @return
	 */
	public ListInfo getMQUsers(int offset, int maxPagesize,int BROKER_ID) {
		ListInfo listInfo = new ListInfo();
		List<MQUsers> list = new ArrayList<MQUsers>();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select broker_id, user_id, user_name, user_password from mq_users where broker_id=?");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			// The offset and page size go to preparedSelect, which pages the result; getTotalSize
			// then supplies the full match count for the pager.
			db.preparedSelect("mq", sql.toString(), offset, maxPagesize);
			db.setInt(1, BROKER_ID);
			// Columns are mapped onto MQUsers properties by name.
			List<MQUsers> datas = db.executePreparedForList(MQUsers.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
			// Failure yields null rather than an empty ListInfo, so callers must check for it.
			return null;
		}
	}

	/**
	 * 获取MQUsers对象
	 * @param BROKER_ID
	 * @return
	 */
	public ListInfo getMQUsers(int BROKER_ID) {
		ListInfo listInfo = new ListInfo();
		List<MQUsers> list = new ArrayList<MQUsers>();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select broker_id, user_id, user_name, user_password from mq_users where broker_id=?");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			// Same query as the paged form but without offset and size, so every user of the
			// broker is returned.
			db.preparedSelect("mq", sql.toString());
			db.setInt(1, BROKER_ID);
			List<MQUsers> datas = db.executePreparedForList(MQUsers.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 删除MQUsers对象
	 * @param id
	 * @return
	 */
	public boolean deleteNode(String id) {
		try {
			// The ids are parsed once, before anything is sent, so a malformed id stops both
			// deletes.
			String idList = toIdList(id);
			StringBuffer sql = new StringBuffer("delete from mq_users where USER_ID in (").append(idList).append(")");
			StringBuffer sqlrelation = new StringBuffer("delete from GROUP_USERS where USER_ID in (").append(idList).append(")");
			DBUtil db = new DBUtil();
			// GROUP_USERS links are queued ahead of the users themselves, and both statements run
			// as one batch on "mq".
			db.addBatch(sqlrelation.toString());
			db.addBatch(sql.toString());
			db.executeBatch("mq");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 通过ID获取MQUsers对象
	 * @param id
	 * @return
	 */
	public MQUsers getMQUsersById(String id){
		String sql = "select * from mq_users where USER_ID=?";
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect("mq", sql);
			// The id text is bound as given, without going through toIdList.
			pd.setString(1, id);
			return pd.executePreparedForObject(MQUsers.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	
}
