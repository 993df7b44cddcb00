/*
 * Reads and edits the message-queue nodes whose dest_type is 2, and the links between those nodes
 * and an owner. The listing and server-id lookups use the "kettle" datasource, while the
 * owner-link queries and batch writes use "mq". Overloads without an owner type pass
 * MQ_ROUTERSService.OWNER_MQ to the full form. Read methods print the error and return null on
 * failure; write methods wrap the SQLException in MQServiceException.
 */
package com.meltano.mq.client;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.MQ_ROUTERSService;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MqRouterNodeService
{

	/**
	 * Paged read: offset and maxPagesize go to the select, and db.getTotalSize() supplies the full
	 * row count so a caller can page.
	 */
	public ListInfo getMqRouterNode(int offset, int maxPagesize)
	{
		ListInfo listInfo = new ListInfo();
		List lists = new ArrayList();
  		StringBuffer sql = new StringBuffer();
		sql.append("select * from mq_node t where t.dest_type=2"); 
		try
		{
			DBUtil db = new DBUtil();
			lists = db.executeSelectForList("kettle",sql.toString(), offset, maxPagesize, MqRouterNode.class);
			listInfo.setDatas(lists);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		}
		catch (Exception e){
			e.printStackTrace(); 
		}
		return null;
	}

	/**
	 * Looks up SERVER_ID for a SERVER_NAME and returns null if the query throws SQLException.
	 */
	public String getCamelServerId(String routerName){
		String sql = "select SERVER_ID from router_servers where SERVER_NAME=?";
 		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect("kettle",sql); 
			pd.setString(1, routerName);
			pd.executePrepared();
			// Row 0, column 0 of the result, so only the first match is returned when several
			// servers share a name.
			return pd.getString(0, 0); 
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Same query as the paged form, but every row is loaded into the ListInfo.
	 */
	public ListInfo getMqRouterNode()
	{
		ListInfo listInfo = new ListInfo();
		List lists = new ArrayList();
  		StringBuffer sql = new StringBuffer();
		sql.append("select * from mq_node t where t.dest_type=2"); 
		try
		{
			DBUtil db = new DBUtil();
			lists = db.executeSelectForList("kettle",sql.toString(), MqRouterNode.class);
			listInfo.setDatas(lists);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		}
		catch (Exception e){
			e.printStackTrace(); 
		}
		return null;
	}
	
	/**
	 * Returns the bare row list with no total size.
	 */
	public List getAllMqRouterNode()
	{ 
		StringBuffer sql = new StringBuffer();
		sql.append("select * from mq_node t where t.dest_type=2"); 
		try
		{
			DBUtil db = new DBUtil();
			return db.executeSelectForList("kettle",sql.toString(), MqRouterNode.class);  
		}
		catch (Exception e){
			e.printStackTrace(); 
		}
		return null;
	}
	 
	
	public List getExistRouterNode(String brokerId)
	{
		return getExistRouterNode(brokerId, MQ_ROUTERSService.OWNER_MQ);
	}
	
	public List getExistRouterNode(String brokerId,String ownerType)
	{ 
		StringBuffer sql = new StringBuffer();
  		// The subquery picks the node ids linked to this owner and owner type, so nodes with no
  		// link row are left out.
  		sql.append("select * from  mq_node t where t.node_id in(select node_id from mq_routenode a where ")
  		   .append("a.OWNER = ? and a.OWNER_TYPE=?)"); 
 		try
		{
 			PreparedDBUtil db = new PreparedDBUtil();
 			db.preparedSelect("mq", sql.toString());
 			db.setString(1, brokerId);
 			db.setString(2, ownerType);
 			return db.executePreparedForList(MqRouterNode.class);
		}
		catch (Exception e){
			e.printStackTrace(); 
		} 
		return null;
	}
	
	
	public boolean addRouterNodeInBroker(String brokerid,String[] routerIds) throws MQServiceException{
		return addRouterNodeInBroker( brokerid, routerIds, MQ_ROUTERSService.OWNER_MQ);
	}
	
	/**
	 * Each id is bound to a new insert row with the same owner and owner type, and the batch is
	 * sent once.
	 */
	public boolean addRouterNodeInBroker(String brokerid,String[] routerIds,String ownerType) throws MQServiceException{
		PreparedDBUtil pd = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		sql.append("insert into MQ_ROUTENODE(OWNER,OWNER_TYPE,NODE_ID) values(")
		   .append("?,?,?)");
  		try {
  				for(String routerId: routerIds)
  				{
  					// Prepared again on each pass, then addPreparedBatch queues the row;
  					// executePreparedBatch below runs them all together.
  					pd.preparedInsert("mq", sql.toString());
  					pd.setString(1, brokerid);
  					pd.setString(2, ownerType);
  					pd.setString(3, routerId);
					pd.addPreparedBatch();
  				}
  				pd.executePreparedBatch(); 			
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			// Rethrown so the caller learns that the batch failed, unlike the read methods.
			throw new MQServiceException(e);
		}
	 
	}
	
	public boolean delRouterNodeInBroker(String brokerid,String[] routerIds) throws MQServiceException{
		return delRouterNodeInBroker( brokerid, routerIds, MQ_ROUTERSService.OWNER_MQ);
	}
	
	public boolean delRouterNodeInBroker(String brokerid,String[] routerIds,String ownerType) throws MQServiceException{
		PreparedDBUtil pd = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		// The placeholders run owner, node, owner type, which is why routerId is bound second
		// below.
		sql.append("delete from MQ_ROUTENODE where owner=? and NODE_ID = ? and OWNER_TYPE = ?");
		try {
			for(String routerId: routerIds){
				pd.preparedDelete("mq", sql.toString()); 
				pd.setString(1, brokerid);
				pd.setString(2, routerId);
				pd.setString(3, ownerType);
				pd.addPreparedBatch();
			} 
	  		pd.executePreparedBatch();			
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MQServiceException(e);
		}
		 
	}
	 
	
	
	/**
	 * Prints the server id stored for the name "router".
	 */
	public static void main(String[] args) {
		System.out.println(new MqRouterNodeService().getCamelServerId("router"));
	}
	
}
