/*
 * Reads and writes the mq database's group rows, the GROUP_USERS links between users and groups,
 * and the mq_permissions rows, with each method opening its own PreparedDBUtil against the "mq"
 * pool. Permission rows tie to a group by group name plus broker id, not by group id. So
 * modifyGroup and deleteGroup change mq_permissions first, inside a TransactionManager
 * transaction, while subqueries can still read the group's current name from mq_group. Readers
 * print a SQLException and return null, false or an empty result instead of throwing, while
 * writers wrap failures in MQServiceException. Comma-separated id lists pass through splitIds,
 * inPlaceholders and bindIds, which must agree on count and order.
 */
package com.meltano.mq.broker;

import com.meltano.mq.MQServiceException;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.orm.transaction.TransactionManager;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.RollbackException;

import org.frameworkset.persitent.util.SQLUtil;

public class MQGroupService 
{
	/**
	 * Shared by all instances; holds the SQL definitions loaded from insert.xml, from which
	 * addMQ_PERMISSIONS takes its insert statement by key.
	 */
	public static SQLUtil sqlUtilInsert = SQLUtil.getInstance("org/frameworkset/insert.xml");
	/**
	 * Keys come from the "mq_group" key source and must parse as an int. If the lookup or the
	 * parse fails, the error is printed and thrown.
	 */
	public int  getNextStringPrimaryKey() throws SQLException
	{
		 int id = 0;
		 DBUtil dbutil = new DBUtil();
		 try 
		 {
			id = Integer.parseInt(dbutil.getNextStringPrimaryKey("mq_group"));
		 } 
		 catch (NumberFormatException e) 
		 {
			e.printStackTrace();
			throw e;
		 } 
		 catch (SQLException e) 
		 {
			e.printStackTrace();
			throw e;
		 }
		 return id;
	}
	
	/** 
	* @Title: addNode 
	* @Description: 新增一个分组
	* @param mn   
	* @return int    新增的分组ID 
	* @throws MQServiceException 
	*/
	public int addNode(MQGroup mn)throws MQServiceException
	{
		// Every exception, including a key failure from getNextStringPrimaryKey, is printed and
		// rewrapped, so callers see only MQServiceException.
		try 
		{
			// The key is taken before the insert and is the group_id written.
			int id = this.getNextStringPrimaryKey();
			PreparedDBUtil dbutil = new PreparedDBUtil();
			String insertsql = "insert into mq_group  (broker_id, group_id, group_name)"+
					"values  (?, ?, ?)";
					// Parameters follow the column order broker_id, group_id, group_name; the
					// group_id comes from the new key, so any id already set on mn is ignored.
					dbutil.preparedInsert("mq",insertsql);
					dbutil.setInt(1,mn.getBROKER_ID());
					dbutil.setInt(2,id);
					dbutil.setString(3, mn.getGROUP_NAME());
					
					dbutil.executePrepared();
					return id;  //返回新增的分组ID
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new MQServiceException(e);			
		}
	}
	
	/** 
	* @Title: checkGroupNameSame 
	* @Description: 检查同一台Broker上是否有同名的group
	* @param groupName
	* @param brokerId
	* @return boolean    返回类型 
	*/
	public boolean checkGroupNameSame(String groupName,String brokerId)
	{
		PreparedDBUtil db = new PreparedDBUtil();
		
		String sql = "select count(1) from mq_group where group_name=? and BROKER_ID = ?";
		
		try 
		{
			db.preparedSelect("mq", sql);
			
			db.setString(1, groupName);
			db.setString(2, brokerId);
			
			db.executePrepared();
			
			// getInt(0,0) reads the count from the first column of the first row; for example, two
			// groups with that name on the broker give 2 and so true.
			if(db.getInt(0,0)<=0)
			{
				return false;
			}
			else
			{
				return true;
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			// A query failure is reported as no duplicate name.
			return false;
		}
	}
	
	/** 
	* @Title: modifyGroup 
	* @Description: 修改分组
	* @param mn
	* @return boolean    TRUE OR FALSE 
	* @throws MQServiceException 
	*/
	public boolean modifyGroup(MQGroup mn)throws MQServiceException
	{
		//保存到数据库
		PreparedDBUtil dbutil = new PreparedDBUtil();
		StringBuffer  updatesql = new StringBuffer()
		.append("update mq_group")
		.append("   set broker_id = ?,")
		.append("       group_name = ?")
		.append( " where group_id = ?");
		
		// 权限按组名关联，组改名时该代理服务器上的权限随之改名（须在修改分组之前执行）
		StringBuffer perUpdatesql=new StringBuffer()
		.append("update mq_permissions set group_name = ? where BROKER_ID = ? and ")
		.append("group_name = (select group_name from mq_group where group_id = ?)");
		// Both updates share one transaction, so a failing group update also undoes the renamed
		// permissions.
		TransactionManager tm = new TransactionManager();
		try 
		{
			tm.begin();
			PreparedDBUtil dbper = new PreparedDBUtil();
			// For example, renaming group 7 from "a" to "b" on broker 2 first sets broker 2's
			// permission rows named "a" to "b"; the subquery still sees "a" only because mq_group
			// has not been updated yet.
			dbper.preparedUpdate("mq", perUpdatesql.toString());
			dbper.setString(1, mn.getGROUP_NAME());
			dbper.setString(2, String.valueOf(mn.getBROKER_ID()));
			dbper.setInt(3, mn.getGROUP_ID());
			dbper.executePrepared();
			dbutil.preparedUpdate("mq", updatesql.toString());
			dbutil.setInt(1, mn.getBROKER_ID());
			dbutil.setString(2, mn.getGROUP_NAME());
			dbutil.setInt(3, mn.getGROUP_ID());			
			dbutil.executePrepared();
			tm.commit();
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			try {
				// A rollback failure is only printed; the original exception is the one wrapped
				// and thrown.
				tm.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			throw new MQServiceException(e);			
		}
	}
	
	/** 
	* @Title: getMQGroup 
	* @Description: 分页获取Broker上的分组列表
	* @return ListInfo
	*/
	
	public ListInfo getMQGroup(String brokerId,int offset,int maxPagesize)
	{	
		ListInfo listInfo = new ListInfo();
		List datas = new ArrayList();
		StringBuffer sql = new StringBuffer();		
		sql.append("select broker_id, group_id, group_name")
		.append( " from mq_group where ")
		.append("broker_id = ?");
		
		try
		{
			PreparedDBUtil db = new PreparedDBUtil();
			
			// offset and maxPagesize go to the library's paged select; on any exception this
			// method returns null, not an empty ListInfo, so callers must check.
			db.preparedSelect("mq",sql.toString(),offset,maxPagesize );			
			db.setString(1, brokerId);			
			datas = db.executePreparedForList(MQGroup.class);
			
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());			
			return listInfo;
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * Unpaged form of the query above, with the same null-on-failure result.
	 */
	public ListInfo getMQGroup(String brokerId)
	{	
		ListInfo listInfo = new ListInfo();
		List datas = new ArrayList();
		StringBuffer sql = new StringBuffer();		
		sql.append("select broker_id, group_id, group_name")
		.append( " from mq_group where ")
		.append("broker_id = ?");
		
		try
		{
			PreparedDBUtil db = new PreparedDBUtil();
			
			db.preparedSelect("mq",sql.toString() );	
			
			db.setString(1, brokerId);			
			datas = db.executePreparedForList(MQGroup.class);
			
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());			
			return listInfo;
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same rows as getMQGroup, returned as a bare list, or null on failure.
	 */
	public List getAllGroup(String brokerId)
	{
		StringBuffer sql = new StringBuffer();		
		sql.append("select broker_id, group_id, group_name")
		.append( " from mq_group where ")
		.append("broker_id = ?");
		
		try
		{
			PreparedDBUtil db = new PreparedDBUtil();
			
			db.preparedSelect("mq",sql.toString() );	
			
			db.setString(1, brokerId);			
			return db.executePreparedForList(MQGroup.class);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Maps every MQ_USERS column for the broker onto MQUsers beans.
	 */
	public List getAllUser(String brokerId)
	{
		StringBuffer sql = new StringBuffer();		
		sql.append("select * from MQ_USERS where ")
		.append("broker_id = ?");
		
		try
		{
			PreparedDBUtil db = new PreparedDBUtil();
			
			db.preparedSelect("mq",sql.toString() );	
			
			db.setString(1, brokerId);			
			return db.executePreparedForList(MQUsers.class);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 通过用户Id查询该用户拥有的群组
	 * @param userId
	 * @return
	 */
	public List getExistGroup(String userId)
	{
		StringBuffer sql = new StringBuffer();
		// The join on GROUP_ID leaves out links whose group has no mq_group row.
		sql.append("select b.GROUP_ID,b.GROUP_NAME from GROUP_USERS a,mq_group b where a.GROUP_ID=b.GROUP_ID")
		.append(" and a.USER_ID=?");
		List list = new ArrayList();
		PreparedDBUtil db = new PreparedDBUtil();
		try 
		{
			db.preparedSelect("mq", sql.toString() );
			db.setString(1, userId);
			db.executePrepared();
			
			if(db.size()>0)
			{
				MQGroup mqGroup = null;
				// Only id and name are filled on each MQGroup; the broker id stays unset.
				for(int i=0; i<db.size(); i++)
				{
					mqGroup = new MQGroup();
					// GROUP_ID is read as text and parsed; a non-numeric value throws
					// NumberFormatException, which the SQLException catch does not handle.
					mqGroup.setGROUP_ID(Integer.parseInt(db.getString(i, "GROUP_ID")));
					mqGroup.setGROUP_NAME(db.getString(i, "GROUP_NAME"));
					
					list.add(mqGroup);
				}
			}
		} 
		catch (SQLException e) 
		{			
			e.printStackTrace();
		}
		
		// After a SQLException the list holds only the rows added before it, so an error can look
		// like fewer or no groups.
		return list;
	}
	
	/**
	 * 通过组Id查询组内用户
	 * @param groupId
	 * @return
	 */
	public List getExistUser(String groupId)
	{
		StringBuffer sql = new StringBuffer();
		// Joins to mq_users, so links to users without an mq_users row are left out.
		sql.append("select b.USER_ID,b.USER_NAME from GROUP_USERS a,mq_users b where a.USER_ID=b.USER_ID")
		.append(" and a.GROUP_ID=?");
		List list = new ArrayList();
		PreparedDBUtil db = new PreparedDBUtil();
		try 
		{
			db.preparedSelect("mq", sql.toString() );			
			db.setString(1, groupId);
			db.executePrepared();
			
			if(db.size()>0)
			{
				MQUsers user = null;
				for(int i=0; i<db.size(); i++)
				{
					user = new MQUsers();
					// Only USER_ID and USER_NAME are set on each MQUsers.
					user.setUSER_ID(Integer.parseInt(db.getString(i, "USER_ID")));
					user.setUSER_NAME(db.getString(i, "USER_NAME"));
					
					list.add(user);
				}
			}
		} 
		catch (SQLException e) 
		{			
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 
	 * @param userId
	 * @param groupIds
	 * @return
	 * @throws MQServiceException
	 */
	public boolean addUserGroups(String userId,String[] groupIds) throws MQServiceException
	{
		PreparedDBUtil db = new PreparedDBUtil();
		// One PreparedDBUtil carries all inserts as a single batch; nothing is sent until
		// executePreparedBatch.
		db.setPrepareDBName("mq");
		StringBuffer sb = new StringBuffer();
		
		try 
		{
			for(int i=0; i<groupIds.length; i++)
			{
				// For example, groupIds {"3","5"} yield two batched inserts, (userId, 3) and
				// (userId, 5).
				sb.append("insert into GROUP_USERS(USER_ID,GROUP_ID) values(?,?)");
				
				db.preparedInsert(sb.toString());
				db.setString(1, userId);
				db.setString(2, groupIds[i]);
				db.addPreparedBatch();
				
				// Clears the buffer so the next pass prepares one statement rather than the text
				// appended twice.
				sb.setLength(0);
			}
			
			db.executePreparedBatch();
			return true;
		}
		catch (SQLException e) 
		{			
			e.printStackTrace();
			throw new MQServiceException(e);
		}
	}
	
	
	/**
	 * 
	 * @param groupId
	 * @param userIds
	 * @return
	 * @throws MQServiceException
	 */
	public boolean addGroupUsers(String groupId,String[] userIds) throws MQServiceException
	{
		PreparedDBUtil db = new PreparedDBUtil();
		db.setPrepareDBName("mq");
		StringBuffer sb = new StringBuffer();
		
		try 
		{
			for(int i=0; i<userIds.length; i++)
			{
				// Mirror of addUserGroups: the group is fixed and the user varies, with columns
				// still bound USER_ID first.
				sb.append("insert into GROUP_USERS(USER_ID,GROUP_ID) values(?,?)");
				
				db.preparedInsert(sb.toString());
				db.setString(1, userIds[i]);
				db.setString(2, groupId);
				db.addPreparedBatch();
				
				sb.setLength(0);
			}
			
			db.executePreparedBatch();
			return true;
		}
		catch (SQLException e) 
		{			
			e.printStackTrace();
			throw new MQServiceException(e);
		}
	}
	
	
	/**
	 * 删除用户与指定群组的关联
	 * @param userId
	 * @param groupIds
	 * @return
	 * @throws MQServiceException
	 */
	public boolean delUserGroups(String userId,String[] groupIds) throws MQServiceException
	{
		PreparedDBUtil db = new PreparedDBUtil();
		db.setPrepareDBName("mq");
		StringBuffer sb = new StringBuffer();
		
		try 
		{
			for(int i=0; i<groupIds.length; i++)
			{
				// A pair with no link deletes nothing and does not fail the batch.
				sb.append("delete from GROUP_USERS where USER_ID=? and GROUP_ID=?");
				
				db.preparedDelete(sb.toString());
				db.setString(1, userId);
				db.setString(2, groupIds[i]);
				db.addPreparedBatch();
				
				sb.setLength(0);
			}
			
			db.executePreparedBatch();
			return true;
		}
		catch (SQLException e) 
		{			
			e.printStackTrace();
			throw new MQServiceException(e);
		}
	}
	
	
	/**
	 * 从群组中删除指定的用户
	 * @param groupId
	 * @param userIds
	 * @return
	 * @throws MQServiceException
	 */
	public boolean delGroupUsers(String groupId,String[] userIds) throws MQServiceException
	{
		PreparedDBUtil db = new PreparedDBUtil();
		db.setPrepareDBName("mq");
		StringBuffer sb = new StringBuffer();
		
		try
		{
			for(int i=0; i<userIds.length; i++)
			{
				// userIds[i] is bound first because USER_ID is the first placeholder.
				sb.append("delete GROUP_USERS where USER_ID=? and GROUP_ID=?");
				
				db.preparedDelete(sb.toString());
				db.setString(1, userIds[i]);
				db.setString(2, groupId);
				db.addPreparedBatch();
				
				sb.setLength(0);
			}
			
			db.executePreparedBatch();
			return true;
		}
		catch (SQLException e) 
		{			
			e.printStackTrace();
			throw new MQServiceException(e);
		}
	}
	
	public boolean deleteGroup(String id,String BROKER_ID)throws MQServiceException
	{
		// For example, id "3, 5" becomes {"3","5"} and inParams "?,?", so sqlper takes BROKER_ID
		// as its third parameter.
		String[] ids = splitIds(id);
		String inParams = inPlaceholders(ids.length);
		
		StringBuffer sql = new StringBuffer("delete from mq_group where group_id in (")
		.append(inParams).append(")");
		
		// Permissions are matched by the names of the listed groups and limited to BROKER_ID; the
		// other two deletes filter on group id alone.
		StringBuffer sqlper = new StringBuffer("delete from mq_permissions where group_name in(")
		.append("select group_name from mq_group where GROUP_ID in (").append(inParams).append(")")
		.append(") and BROKER_ID=?");
		
		StringBuffer sqlrelation = new StringBuffer("delete from GROUP_USERS where group_ID in (").append(inParams).append(")");
		
		TransactionManager tm = new TransactionManager();
		
		try 
		{
			// 权限按组名删除，须在删除分组之前执行
			tm.begin();
			PreparedDBUtil dbper = new PreparedDBUtil();
			dbper.setPrepareDBName("mq");
			dbper.preparedDelete(sqlper.toString());
			bindIds(dbper, ids);
			// The IN list fills parameters 1 to n, so BROKER_ID goes at n + 1.
			dbper.setString(ids.length + 1, BROKER_ID);
			dbper.executePrepared();
			
			// Links go next and the groups last; all three run under tm, so a failure rolls back
			// every one of them.
			PreparedDBUtil dbrelation = new PreparedDBUtil();
			dbrelation.setPrepareDBName("mq");
			dbrelation.preparedDelete(sqlrelation.toString());
			bindIds(dbrelation, ids);
			dbrelation.executePrepared();
			
			PreparedDBUtil db = new PreparedDBUtil();
			db.setPrepareDBName("mq");
			db.preparedDelete(sql.toString());
			bindIds(db, ids);
			db.executePrepared();
			tm.commit();
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
			try {
				tm.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			throw new MQServiceException(e);
		}
		// true is returned only after commit; every failure throws instead.
		return true;
	}
	
	private static String[] splitIds(String ids)
	{
		// String.split drops trailing empty strings, so "3,5," gives two ids, and trimming lets
		// "3, 5" bind "5" without the space.
		String[] parts = ids.split(",");
		for(int i=0; i<parts.length; i++)
			parts[i] = parts[i].trim();
		return parts;
	}
	
	/**
	 * For example, count 3 gives "?,?,?"; the count must equal the number of values bindIds sets.
	 */
	private static String inPlaceholders(int count)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<count; i++)
		{
			if(i>0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}
	
	/**
	 * Binds from parameter 1 upward in array order; callers put any later parameters at ids.length
	 * + 1.
	 */
	private static void bindIds(PreparedDBUtil db, String[] ids) throws SQLException
	{
		for(int i=0; i<ids.length; i++)
			db.setString(i + 1, ids[i]);
	}
	
	/**
	 * 获取组名
	 * @param id
	 * @return
	 */
	public String getGroupNames(String id)
	{
		String[] ids = splitIds(id);
		StringBuffer sql = new StringBuffer();
		sql.append("select GROUP_NAME from mq_group where GROUP_ID in(")
		.append(inPlaceholders(ids.length))
		.append(")");
		
		PreparedDBUtil db = new PreparedDBUtil();
		
		String groupNames = null;
		
		try 
		{
			db.preparedSelect("mq", sql.toString());
			bindIds(db, ids);
			db.executePrepared();
			
			if(db.size()>0)
			{
				for(int i=0; i<db.size(); i++)
				{
					// The first name starts the string and later ones are joined with commas, so
					// rows "a" and "b" give "a,b" in the order the database returns them.
					if(groupNames==null)
						groupNames = db.getString(i, "GROUP_NAME");
					else
						groupNames = groupNames + "," + db.getString(i, "GROUP_NAME");					
				}
			}
		} 
		catch (SQLException e) 
		{			
			e.printStackTrace();
		}

		// null when no row matches or the query fails.
		return groupNames;
	}
	
	
	/***
	 * 根据用户信息，获取权限列表
	 * @param param
	 * @param offset
	 * @param maxPagesize
	 * @return
	 */
	public ListInfo getUserPermisstions(Map param,int offset,int maxPagesize)
	{
		// Both map values must be numeric strings; Integer.parseInt throws NumberFormatException
		// on anything else, and only SQLException is caught here.
		String userId = (String)param.get("userid"); 
		String BROKER_ID = (String)param.get("BROKER_ID");
		PreparedDBUtil dbutil = new PreparedDBUtil();
		// The user's groups resolve to names through GROUP_USERS and mq_group, and the broker's
		// permissions with those names come back sorted by resource name, then type.
		StringBuffer  sql = new StringBuffer()
		.append("SELECT * FROM mq_permissions")
		.append(" where BROKER_ID=?").append(" and ")
		.append(" group_name IN (SELECT b.group_name")
		.append(" FROM group_users a, mq_group b WHERE a.user_id = ? AND a.GROUP_ID = b.GROUP_ID) order by res_name,RESOURCE_TYPE");
		ListInfo listInfo = new ListInfo(); 
		try 
		{
			dbutil.preparedSelect("mq", sql.toString(),offset,maxPagesize);
			dbutil.setInt(1,Integer.parseInt(BROKER_ID));
			dbutil.setInt(2,Integer.parseInt(userId));
			/** 获取查询结果 */
			List list = dbutil.executePreparedForList(MQ_PERMISSIONS.class);
			listInfo.setDatas(list);
			listInfo.setTotalSize(dbutil.getTotalSize());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
		// On a SQLException an empty ListInfo is returned rather than null.
		return listInfo;
		
	}
	
	public ListInfo getUserPermisstions(Map param)
	{
		String userId = (String)param.get("userid"); 
		String BROKER_ID = (String)param.get("BROKER_ID");
		PreparedDBUtil dbutil = new PreparedDBUtil();
		StringBuffer  sql = new StringBuffer()
		.append("SELECT * FROM mq_permissions")
		.append(" where BROKER_ID=?").append(" and ")
		.append(" group_name IN (SELECT b.group_name")
		.append(" FROM group_users a, mq_group b WHERE a.user_id = ? AND a.GROUP_ID = b.GROUP_ID) order by res_name,RESOURCE_TYPE");
		ListInfo listInfo = new ListInfo(); 
		try 
		{
			dbutil.preparedSelect("mq", sql.toString());
			dbutil.setInt(1,Integer.parseInt(BROKER_ID));
			dbutil.setInt(2,Integer.parseInt(userId));
			/** 获取查询结果 */
			List list = dbutil.executePreparedForList(MQ_PERMISSIONS.class);
			listInfo.setDatas(list);
			// In the unpaged form the total is the size of the full result.
			listInfo.setTotalSize(dbutil.size());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
		return listInfo;
		
	}
	
	/***
	 * 获取当前组的权限
	 * @param param
	 * @return
	 */
	public ListInfo getGroupPermisstions(Map param,int offset,int maxPagesize)
	{
		String groupid = (String)param.get("groupid");
		String BROKER_ID = (String)param.get("BROKER_ID");
		StringBuffer sql = new StringBuffer()
		.append("select * from mq_permissions where ")
		.append("BROKER_ID = ? and ")
		.append("group_name=(select group_name from mq_group where GROUP_ID=?) order by res_name,RESOURCE_TYPE");
		PreparedDBUtil db = new PreparedDBUtil();
		ListInfo listInfo = new ListInfo();
		try 
		{
			db.preparedSelect("mq", sql.toString(),offset,maxPagesize);
			// Both ids are bound as strings here, while getUserPermisstions parses them to int.
			db.setString(1, BROKER_ID);
			db.setString(2, groupid);
			listInfo.setDatas(db.executePreparedForList(MQ_PERMISSIONS.class));
			listInfo.setTotalSize(db.getTotalSize());
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return listInfo;
		
	}
	
	public ListInfo getGroupPermisstions(Map param)
	{
		String groupid = (String)param.get("groupid");
		String BROKER_ID = (String)param.get("BROKER_ID");
		StringBuffer sql = new StringBuffer()
		.append("select * from mq_permissions where ")
		.append("BROKER_ID = ? and ")
		.append("group_name=(select group_name from mq_group where GROUP_ID=?) order by res_name,RESOURCE_TYPE");
		PreparedDBUtil db = new PreparedDBUtil();
		ListInfo listInfo = new ListInfo();
		try 
		{
			db.preparedSelect("mq", sql.toString());
			db.setString(1, BROKER_ID);
			db.setString(2, groupid);
			listInfo.setDatas(db.executePreparedForList(MQ_PERMISSIONS.class));
			// The total is the row count of the unpaged result.
			listInfo.setTotalSize(db.size());
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return listInfo;
		
	}
	
	public MQUsers getUser(String userId)
	{
		StringBuffer sql = new StringBuffer()
		.append("select * from MQ_USERS where USER_ID=?");
		PreparedDBUtil db = new PreparedDBUtil();
		MQUsers mqUsers = null;
		try 
		{
			db.preparedSelect("mq", sql.toString());
			db.setString(1, userId);
			// null when no row matches or the query fails.
			mqUsers = db.executePreparedForObject(MQUsers.class);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return mqUsers;
	}
	
	public MQGroup getGroup(String groupid)
	{
		StringBuffer sql = new StringBuffer()
		.append("select * from mq_group where group_id=?");
		PreparedDBUtil db = new PreparedDBUtil();
		MQGroup group = null;
		try 
		{
			db.preparedSelect("mq", sql.toString());
			db.setString(1, groupid);
			// null when no row matches or the query fails.
			group = db.executePreparedForObject(MQGroup.class);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return group;
	}
	
	/**
	 * 新增权限
	 * @param permission
	 * @return
	 * @throws MQServiceException
	 */
	public boolean addMQ_PERMISSIONS( MQ_PERMISSIONS permission) throws MQServiceException
	{
		String sql_ = sqlUtilInsert.getSQL("mqgroupservice_addMQ_PERMISSIONS");
		Map<String,String> variablevalues = new HashMap<String,String>();			
		// The template's "date" variable is filled with the current time as formatted by the mq
		// pool's DB adapter, then evaluateSQL substitutes it into the statement.
		variablevalues.put("date", DBUtil.getDBAdapter("mq").to_date(new Date()));
		String sql = sqlUtilInsert.evaluateSQL("mqgroupservice_addMQ_PERMISSIONS", sql_, variablevalues);
		PreparedDBUtil db = new PreparedDBUtil();        
        try 
        {  
            db.preparedInsert("mq", sql);                    
            // The template's seven placeholders must follow this order: RES_NAME, RESOURCE_TYPE,
            // RES_OP, GROUP_TYPE, GROUP_NAME, AUTHOR, BROKER_ID.
            db.setString(1, permission.getRES_NAME());
            db.setString(2, permission.getRESOURCE_TYPE());
            db.setString(3, permission.getRES_OP());
            db.setString(4, permission.getGROUP_TYPE());
            db.setString(5, permission.getGROUP_NAME());
            db.setString(6, permission.getAUTHOR());
            db.setString(7, permission.getBROKER_ID());
			
			db.executePrepared();
        }
        catch (SQLException e)
        {
        	// Unlike the other writers, the error is wrapped without being printed first.
        	throw new MQServiceException(e);
        }
        return true;
	}
	
	/**
	 * 删除权限
	 * @param list
	 * @return
	 * @throws MQServiceException
	 */
	public boolean delMQ_PERMISSIONS(List<MQ_PERMISSIONS> list) throws MQServiceException
	{
		// A null or empty list returns false without opening a statement; otherwise true is
		// returned once the batch runs.
		if(list==null||list.size()==0)
			return false;
		
		MQ_PERMISSIONS pms = null;
		PreparedDBUtil db = new PreparedDBUtil();
		db.setPrepareDBName("mq");
		StringBuffer sql = new StringBuffer();
		
		try 
		{
			for(int i=0; i<list.size(); i++)
			{
				pms = list.get(i);
				
				// A row is deleted only when all six fields match; here RESOURCE_TYPE is bound
				// first, unlike the insert order in addMQ_PERMISSIONS.
				sql.append("delete from mq_permissions where RESOURCE_TYPE=? and RES_NAME=? and RES_OP=")
				.append("? and GROUP_TYPE=? and GROUP_NAME=? and BROKER_ID=?");
				db.preparedDelete(sql.toString());
				
				db.setString(1, pms.getRESOURCE_TYPE());
				db.setString(2, pms.getRES_NAME());
				db.setString(3, pms.getRES_OP());
				db.setString(4, pms.getGROUP_TYPE());
				db.setString(5, pms.getGROUP_NAME());
				db.setString(6, pms.getBROKER_ID());
				
				db.addPreparedBatch();
				
				sql.setLength(0);
			}			
			db.executePreparedBatch();
		} 
		catch (SQLException e) 
		{
			throw new MQServiceException(e);
		}
		
		return true;
	}
	
	/**
	 * 检查是否存在该权限
	 * @param permisstion
	 * @return
	 */
	public boolean checkMQ_PERMISSIONS(MQ_PERMISSIONS permisstion)
	{
		StringBuffer sql = new StringBuffer();
		
		// Uses the same six-field match and parameter order as delMQ_PERMISSIONS; a count above
		// zero means the permission exists, and a query failure reports false.
		sql.append("select count(1) from mq_permissions where RESOURCE_TYPE=? and RES_NAME=")
		.append("? and RES_OP=? and GROUP_TYPE=? and GROUP_NAME=? and BROKER_ID=?");
		 PreparedDBUtil db = new PreparedDBUtil();
        
        try 
        {  
            db.preparedSelect("mq", sql.toString());                    
            db.setString(1, permisstion.getRESOURCE_TYPE());
            db.setString(2, permisstion.getRES_NAME());
            db.setString(3, permisstion.getRES_OP());
            db.setString(4, permisstion.getGROUP_TYPE());
            db.setString(5, permisstion.getGROUP_NAME());
            db.setString(6, permisstion.getBROKER_ID());
            
			db.executePrepared();
			
			if(db.getInt(0,0)<=0)
			{
				return false;
			}
			else
			{
				return true;
			}
        }
        catch (SQLException e){
        	e.printStackTrace();
            return false;
        }
	}
	
	
	/**
	 * Runs the same lookup as getGroup and returns null from the catch on failure.
	 */
	public MQGroup getMQGroupById(String id){
		String sql = " select * from mq_group where GROUP_ID = ?";
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect("mq", sql);
			pd.setString(1, id);
			return pd.executePreparedForObject(MQGroup.class);
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void main(String[] args)
	{
		MQGroupService service = new MQGroupService();
		MQUsers user = service.getUser("282");
		System.out.println(user.getUSER_PASSWORD());
	}
	
}
