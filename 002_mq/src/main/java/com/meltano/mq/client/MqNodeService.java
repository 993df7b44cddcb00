/*
 * Stores and reads message-queue node definitions in the mq_node table of the "kettle" data
 * source, together with each node's connection parameters in MQ_CON_PARAMS. addNode takes a new id
 * from a sequence, inserts the node row and then seeds that node's parameters through
 * insertConParams. With a null list, insertConParams falls back to the defaults gathered from the
 * two JMXBrokerFacade configuration maps. Lookups map rows onto MqNode, and the list methods wrap
 * the rows in a ListInfo with its total size. Deletion queues parameter rows, route-node rows in
 * server mode and node rows in one prepared batch.
 */
package com.meltano.mq.client;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.MQUtil;
import com.meltano.mq.broker.BrokerServerService;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.Record;
import com.frameworkset.common.poolman.handle.RowHandler;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.activemq.web.JMXBrokerFacade;
import org.frameworkset.spi.assemble.Pro;
import org.frameworkset.spi.assemble.ProMap;

public class MqNodeService implements MqNodeServiceInf {
	
	 
	/**
	 * Returns the generated node id. The id is fetched first so that it can be written into
	 * node_id explicitly and then reused to seed the connection parameters.
	 */
	public int addNode(MqNode mn)  throws MQServiceException{
		
		try {
			 DBUtil sdbutil = new DBUtil();
			 // The sequence is read through dual as a single-row select; getString(0, 0) takes the
			 // first column of the first row, and parseInt turns it into the int id.
			 String sql = "select SEQ_MQ_NODE.NEXTVAL from dual";
			 sdbutil.executeSelect("kettle", sql);
			 int id =Integer.parseInt(sdbutil.getString(0, 0));
			 
			 PreparedDBUtil dbutil = new PreparedDBUtil();
			 // The 29 placeholders follow this column order, which differs from the one in
			 // modifyNode (here ispersistent comes before isvalidate). Any new column needs its
			 // setter index shifted to match.
			 StringBuffer insertsql= new StringBuffer("insert into mq_node  (node_name,")
				.append("   server_url, dest_type, destination,")
				.append("   use_auth, user_name, user_password,")
				.append("   remark, node_id, ca_id,")
				.append("   use_ssl, ssl_directory, ispersistent,")
				.append("   priority, expiration, isvalidate,")
				.append("use_failover, reconnectdelay, maxreconnectdelay,")
				.append("useexponentialbackoff,")
				.append("backoffmutipler, maxreconnecttimes, randomize,")
				.append("CON_COLLISIONAVOIDANCEPERCENT, CON_MAXIMUMREDELIVERIES,CON_INITIALREDELIVERYDELAY,")
				.append("CON_USECOLLISIONAVOIDANCE,CON_USEEXPONENTIALBACKOFF,CON_BACKOFFMULTIPLIER")
				.append(") values(?, ?, ?, ?,")
				.append("   ?, ?, ?, ?, ?, ?,")
				.append("   ?, ?, ?, ?, ?, ?,")
				.append("   ?, ?, ?, ?, ?, ?, ?,")
				.append("	?,?,?,?,?,?)");
			 
			 
			 
			 dbutil.preparedInsert("kettle", insertsql.toString());
			 dbutil.setString(1, mn.getNODE_NAME());
			 dbutil.setString(2, mn.getSERVER_URL());
			 dbutil.setInt(3, mn.getDEST_TYPE());
			 dbutil.setString(4, mn.getDESTINATION());
			 dbutil.setInt(5, mn.getUSE_AUTH());
			 dbutil.setString(6, mn.getUSER_NAME());
			 dbutil.setString(7, mn.getUSER_PASSWORD());
			 dbutil.setString(8, mn.getREMARK());
			 dbutil.setInt(9, id);
			 if(mn.getCA_ID()==0)   // value default 0
				 dbutil.setString(10, "");
			 else
			    dbutil.setInt(10, mn.getCA_ID());
			 dbutil.setInt(11, mn.getUSE_SSL());
			 dbutil.setString(12, mn.getSSL_DIRECTORY());
			 dbutil.setInt(13, mn.getISPERSISTENT());
			 dbutil.setInt(14, mn.getPRIORITY());
			 dbutil.setString(15, mn.getEXPIRATION());
			 dbutil.setInt(16, mn.getISVALIDATE());
			 dbutil.setInt(17, mn.getUSE_FAILOVER());
			 dbutil.setInt(18, mn.getReconnectDelay());
			 dbutil.setInt(19, mn.getMAXRECONNECTDELAY());
			 dbutil.setInt(20, mn.getUSEEXPONENTIALBACKOFF());
			 dbutil.setInt(21, mn.getBACKOFFMUTIPLER());
			 dbutil.setInt(22, mn.getMAXRECONNECTTIMES());
			 dbutil.setInt(23, mn.getRANDOMIZE());
			 dbutil.setShort(24, mn.getCon_collisionAvoidancePercent());
			 dbutil.setInt(25, mn.getCon_maximumRedeliveries());
			 dbutil.setLong(26, mn.getCon_initialRedeliveryDelay());
			 dbutil.setInt(27, mn.getCon_useCollisionAvoidance());
			 dbutil.setInt(28, mn.getCon_useExponentialBackOff());
			 dbutil.setShort(29, mn.getCon_backOffMultiplier());
			 
			 dbutil.executePrepared();
			 
			 // Runs only after the node row exists. Passing null makes insertConParams replace any
			 // rows for this id with the default parameter list.
			 insertConParams(id, null);
			 return id;
		} catch (Exception e) {  
			e.printStackTrace();
			// Every failure, including a non-numeric sequence value, is printed and rethrown as
			// MQServiceException with the cause's message appended.
			throw new MQServiceException("<MqNodeService.addNode> method occurs an exception!"+e.getMessage());
		} 
	}
	 

	/**
	 * Overwrites every editable column of the row whose node_id matches mn.getNODE_ID(). It
	 * returns true whenever no exception occurs, even if no row matched.
	 */
	public boolean modifyNode(MqNode mn)  throws MQServiceException{
		PreparedDBUtil dbutil = new PreparedDBUtil();
		
		 StringBuffer updatesql = new StringBuffer("update mq_node set node_name = ?,")
					.append("       server_url = ?, dest_type = ?,")
					.append("       destination = ?, use_auth = ?,")
					.append("       user_name = ?, user_password = ?,")
					.append("       remark = ?, ca_id = ?,")
					.append("       use_ssl = ?, ssl_directory = ?,")
					.append("       isvalidate = ?, ispersistent = ?, priority = ?,")
					.append("       expiration = ?,")
					.append("use_failover=?, reconnectdelay=?, maxreconnectdelay=?,")
					.append("useexponentialbackoff=?,")
					.append("backoffmutipler=?, maxreconnecttimes=?, randomize=?,")
					.append("CON_COLLISIONAVOIDANCEPERCENT=?, CON_MAXIMUMREDELIVERIES=?,CON_INITIALREDELIVERYDELAY=?,")
					.append("CON_USECOLLISIONAVOIDANCE=?,CON_USEEXPONENTIALBACKOFF=?,CON_BACKOFFMULTIPLIER=? ")
					.append(" where node_id = ?");
		try {
			dbutil.preparedUpdate("kettle", updatesql.toString());
			dbutil.setString(1, mn.getNODE_NAME());
			dbutil.setString(2, mn.getSERVER_URL());
			dbutil.setInt(3, mn.getDEST_TYPE());
			dbutil.setString(4, mn.getDESTINATION());
			dbutil.setInt(5, mn.getUSE_AUTH());
			dbutil.setString(6, mn.getUSER_NAME());
			dbutil.setString(7, mn.getUSER_PASSWORD());
			dbutil.setString(8, mn.getREMARK());
			if(mn.getCA_ID()==0)  //default value is 0
				dbutil.setString(9, "");
			else
			   dbutil.setInt(9, mn.getCA_ID());
			dbutil.setInt(10, mn.getUSE_SSL());
			dbutil.setString(11, mn.getSSL_DIRECTORY());
			 dbutil.setInt(12, mn.getISVALIDATE());
			 dbutil.setInt(13, mn.getISPERSISTENT());
			 dbutil.setInt(14, mn.getPRIORITY());
			 dbutil.setString(15, mn.getEXPIRATION());
			 dbutil.setInt(16, mn.getUSE_FAILOVER());
			 dbutil.setInt(17, mn.getReconnectDelay());
			 dbutil.setInt(18, mn.getMAXRECONNECTDELAY());
			 dbutil.setInt(19, mn.getUSEEXPONENTIALBACKOFF());
			 dbutil.setInt(20, mn.getBACKOFFMUTIPLER());
			 dbutil.setInt(21, mn.getMAXRECONNECTTIMES());
			 dbutil.setInt(22, mn.getRANDOMIZE());
			 dbutil.setShort(23, mn.getCon_collisionAvoidancePercent());
			 dbutil.setInt(24, mn.getCon_maximumRedeliveries());
			 dbutil.setLong(25, mn.getCon_initialRedeliveryDelay());
			 dbutil.setInt(26, mn.getCon_useCollisionAvoidance());
			 dbutil.setInt(27, mn.getCon_useExponentialBackOff());
			 dbutil.setShort(28, mn.getCon_backOffMultiplier());
			// The node id is bound last because it fills the WHERE placeholder after the 28 SET
			// values.
			dbutil.setInt(29, mn.getNODE_ID());
			dbutil.executePrepared(); 
			
			return true;
		} catch (Exception e) {
			e.printStackTrace(); 
			throw new MQServiceException("<MqNodeService.modifyNode> method occurs an exception!"+e.getMessage());
		} 
	}
 
	public MqNode getNodeByName(String nodeName)  throws MQServiceException{
		String sql = ""; 
		DBUtil db = new DBUtil();
		MqNode base =new MqNode ();
		try {	
			// single quotes are doubled so the name stays inside the SQL literal
			sql = "select * from mq_node where NODE_NAME='"
								+(nodeName == null ? null : nodeName.replace("'", "''"))+"'";
			// The empty MqNode built above is replaced by whatever executeSelectForObject returns
			// for this name.
			base = (MqNode)db.executeSelectForObject("kettle", sql, MqNode.class);
			  
			return base;
		}catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException("<MqNodeService.getNodeByName()> method occurs an exception!"+e.getMessage());
		} 
	}

 
	/**
	 * Returns one page of all nodes, starting at offset with at most maxPagesize rows. Any error
	 * is printed and null is returned instead of a ListInfo.
	 */
	public ListInfo getMqNode(int offset, int maxPagesize)
	{
		ListInfo listInfo = new ListInfo();
		StringBuffer sql = new StringBuffer();
		
		sql.append("select * from mq_node");
		try {
			DBUtil db = new DBUtil();
			List datas = db.executeSelectForList("kettle", sql
					.toString(), offset, maxPagesize, MqNode.class);
			listInfo.setDatas(datas);
			// getTotalSize is read from the same DBUtil after the paged select, so it reports the
			// count for the whole query, not just this page.
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
 
	/**
	 * Pages like the method above, but matches node_name anywhere when the "nodeName_" entry is
	 * non-empty. For "abc" it appends like '%abc%'.
	 */
	public ListInfo getMqNode(Map<String, String> params, int offset, int maxPagesize)
	{
		ListInfo listInfo = new ListInfo();
		StringBuffer sql = new StringBuffer();
		String nodeName_ = params.get("nodeName_");
		sql.append("select * from mq_node where 1=1 ");
		// With a null or empty filter only "where 1=1" remains, so every node is returned.
		if (nodeName_ != null && !"".equals(nodeName_))
		{
			sql.append(" and node_name like '%").append(nodeName_.replace("'", "''")).append("%'");
		}
		try {
			DBUtil db = new DBUtil();
			List datas = db.executeSelectForList("kettle", sql
					.toString(), offset, maxPagesize, MqNode.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
 
	/**
	 * Loads every node without paging; the total size is read from the same query.
	 */
	public ListInfo getMqNode()
	{
		ListInfo listInfo = new ListInfo();
		StringBuffer sql = new StringBuffer();
		sql.append("select  * from mq_node");
		try {
			DBUtil db = new DBUtil();
			List datas = db.executeSelectForList("kettle", sql
					.toString(), MqNode.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
 
	/**
	 * Unpaged variant of the filtered lookup, using the same "nodeName_" substring rule.
	 */
	public ListInfo getMqNode(Map<String, String> params)
	{
		ListInfo listInfo = new ListInfo();
		StringBuffer sql = new StringBuffer();
		String nodeName_ = params.get("nodeName_");
		sql.append("select * from mq_node where 1=1 ");
		if (nodeName_ != null && !"".equals(nodeName_))
		{
			sql.append(" and node_name like '%").append(nodeName_.replace("'", "''")).append("%'");
		}
		try {
			DBUtil db = new DBUtil();
			List datas = db.executeSelectForList("kettle", sql
					.toString(), MqNode.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the broker service's static client/server mode flag to decide whether route-node rows
	 * are removed as well.
	 */
	public boolean deleteNode(String id) throws MQServiceException {
		return deleteNode(id,BrokerServerService.use_server_client_mode);
	}
	
	/**
	 * id is a comma-separated list of node ids, for example "3, 7". Each trimmed id is bound to
	 * its own placeholder in all three deletes.
	 */
	public boolean deleteNode(String id,boolean isServer) throws MQServiceException {
		String[] ids = splitIds(id);
		String in = placeholders(ids.length);
		StringBuffer sql = new StringBuffer("delete from mq_node where node_id in (" + in + ")");
		StringBuffer sql_server = new StringBuffer("delete from MQ_ROUTENODE where node_id in (" + in + ")");
		StringBuffer sql_params = new StringBuffer("delete from MQ_CON_PARAMS where node_id in (" + in + ")");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			// MQ_CON_PARAMS rows are queued first and mq_node rows last. All statements run
			// together in the single executePreparedBatch call below.
			db.preparedDelete("kettle", sql_params.toString());
			for (int i = 0; i < ids.length; i++)
				db.setString(i + 1, ids[i]);
			db.addPreparedBatch();
			// MQ_ROUTENODE rows are deleted only in server mode; otherwise they are left
			// untouched.
			if (isServer) {
				db.preparedDelete("kettle", sql_server.toString());
				for (int i = 0; i < ids.length; i++)
					db.setString(i + 1, ids[i]);
				db.addPreparedBatch();
			}
			db.preparedDelete("kettle", sql.toString());
			for (int i = 0; i < ids.length; i++)
				db.setString(i + 1, ids[i]);
			db.addPreparedBatch();
			db.executePreparedBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException("<MqNodeService.deleteNode> method occurs an exception!"+e.getMessage());
		}
	}

	/**
	 * Splits on commas and trims each part: "3, 7" gives ["3","7"]. A null id yields one null
	 * element, so the queries bind a single null.
	 */
	private static String[] splitIds(String id) {
		if (id == null)
			return new String[] { null };
		String[] ids = id.split(",");
		for (int i = 0; i < ids.length; i++)
			ids[i] = ids[i].trim();
		return ids;
	}

	/**
	 * Builds the IN-list marker string, for example count 3 gives "?,?,?" and count 0 gives an
	 * empty string.
	 */
	private static String placeholders(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Returns the names of the given ids joined by commas, for example "a,b", or null when no row
	 * matches. Row order is whatever the database returns.
	 */
	public String nodeNamesDel(String id) throws MQServiceException {
		String[] ids = splitIds(id);
		StringBuffer sql = new StringBuffer("select t.node_name from mq_node t where node_id in (" + placeholders(ids.length)	+ ")");
		String names = null;
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedSelect("kettle", sql.toString());
			for (int i = 0; i < ids.length; i++)
				db.setString(i + 1, ids[i]);
			db.executePrepared();
			if (db.size()>0){
				names = db.getString(0, "node_name");
				for(int i = 1; i < db.size();i++){
					names += ","+db.getString(i, "node_name");
				}
			}
			return names;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException("<MqNodeService.nodeNamesDel> method occurs an exception!"+e.getMessage());
		}
	}

 
	/**
	 * Returns true only when the trimmed name is non-empty and no node already has it. A null or
	 * empty name, an existing name or any query error returns false.
	 */
	public boolean checkNodeName(String name) {
		
		if (name == null || "".equals(name))return false;
		StringBuffer sql = new StringBuffer("select count(1) from mq_node where node_name  ='" + name.trim().replace("'", "''") + "'");
		try {
			DBUtil db = new DBUtil();
			db.executeSelect("kettle", sql.toString());
			// count(1) always yields one row, so getInt(0, 0) is the number of nodes with that
			// name.
			if (db.getInt(0, 0) <= 0){ 
				return true;
			}
			else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

 
	@Override
	public List<MqNode> getTopic2ndQueueNode() {
		StringBuffer sql = new StringBuffer();
		// Only NODE_NAME is selected, so the other MqNode fields of each result keep their
		// defaults. It returns nodes with destination type 0 or 1 whose ISVALIDATE is 1, or null
		// on error.
		sql.append("select  NODE_NAME from mq_node where DEST_TYPE in (0,1) and ISVALIDATE=1");
		try {
			DBUtil db = new DBUtil();
			return db.executeSelectForList("kettle", sql
					.toString() , MqNode.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

 
	@Override
	public List<Pro> getInitConnectionParamsMapProperty() {
		List<Pro> initParams = new ArrayList<Pro>();
		Iterator it = JMXBrokerFacade.paramsConfMap.keySet().iterator();
		Iterator it2 = JMXBrokerFacade.prefetchPolicyConfMap.keySet().iterator();
		Pro pro = null;
		String key = null;
		while(it.hasNext()){
			key = (String) it.next();
			pro = JMXBrokerFacade.paramsConfMap.getPro(key);
			initParams.add(pro);
		}
		while(it2.hasNext()){
			key = (String) it2.next();
			pro = JMXBrokerFacade.prefetchPolicyConfMap.getPro(key);
			initParams.add(pro);
		}
		return initParams;
	}

	public boolean initInsertConParams(int NODE_ID) throws MQServiceException{
		return  insertConParams(NODE_ID,null);
	}

	 
	@Override
	public boolean insertConParams(int NODE_ID,List<Pro> params) throws MQServiceException {
		// The existing parameters of the node are deleted first in the same batch, so the inserts
		// below replace the whole set rather than adding duplicates.
		String sql_del = "delete from MQ_CON_PARAMS where NODE_ID=?";
		PreparedDBUtil dbutil = new PreparedDBUtil();
		try {
			dbutil.preparedDelete("kettle", sql_del);
			dbutil.setInt(1, NODE_ID);
			dbutil.addPreparedBatch();
			// A null or empty list is replaced by the default parameters, so a node always ends
			// with a full default set when none are given.
			if(params == null || params.size()==0)
			    params =  getInitConnectionParamsMapProperty();
			StringBuffer sql = new StringBuffer();
			Pro mq_con_params = null;
			for(int i=0;i<params.size();i++){
			    mq_con_params = params.get(i);
				sql.append("insert into MQ_CON_PARAMS(NODE_ID,NAME,VALUE) values(?,?,?)");
				dbutil.preparedInsert("kettle", sql.toString());
				dbutil.setInt(1, NODE_ID);
				dbutil.setString(2, mq_con_params.getName());
				dbutil.setString(3, mq_con_params.getString());
				dbutil.addPreparedBatch();
				// Clears the buffer so the next iteration prepares a single insert instead of
				// appending a second statement to the first.
				sql.setLength(0);
			}
			dbutil.executePreparedBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException(e);
		}
	}

	 
	@Override
	public ProMap<String, Pro> getNodeConfParamPro(String nodeId) throws MQServiceException {
		return getNodeConfParamPro("connection.params",nodeId);
	}

	 
	@Override
	public ProMap<String, Pro> getNodeConfParamPro(String propertyMapName,String nodeId) throws MQServiceException {
		// The IN list is built from the keys of the named configuration map, so only parameters
		// listed there are read back for the node.
		String nameParam = MQUtil.getConfMapKeyString(propertyMapName, ",");
		String sql = "select NAME,VALUE from MQ_CON_PARAMS where NODE_ID = ? and name in(" + nameParam + ")";
		final ProMap<String, Pro> params = new ProMap<String, Pro>();
		PreparedDBUtil dbutil = new PreparedDBUtil();
		try {
			dbutil.preparedSelect("kettle", sql);
			dbutil.setString(1, nodeId);
			// Each row is copied into a Pro and stored in the map under its name. A row whose
			// columns cannot be read is printed and left out of the map.
			dbutil.executePreparedForList(Pro.class, new RowHandler<Pro>() {

				@Override
				public void handleRow(Pro rowValue, Record record) {
					try {
						rowValue.setName(record.getString("name"));
						rowValue.setValue(record.getString("value"));
						params.put(rowValue.getName(),rowValue);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			});
			return params;
		} catch (Exception e) {
			throw new MQServiceException(e);
		}
	}

}
