/*
 * Stores and reads message broker configuration in the database pool named "mq". Creating a broker
 * inserts its row plus a default user, group, connector, memory policy and permission rows. Other
 * methods read brokers and their child rows back as beans, update them, upload and download SSL
 * key and trust store files, and delete a broker with everything that refers to it. Multi-table
 * writes run inside a TransactionManager, mostly as one PreparedDBUtil batch executed just before
 * commit, so a failure rolls all statements back. Readers also build the connection details
 * (LocalBean) and ActiveMQ group principals and authorization entries that a running broker uses.
 */
package com.meltano.mq.broker;

import com.meltano.activemq.LocalBean;
import com.meltano.mq.CAInfo;
import com.frameworkset.util.FileUtil;
import com.meltano.mq.MQHelper;
import com.meltano.mq.MQHelperFactory;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.MQUtil;
import com.meltano.mq.broker.bean.MQ_REAL_NODES;
import com.meltano.mq.broker.bean.MQ_VIRTUAL_NODES;
import com.frameworkset.common.poolman.CallableDBUtil;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.Record;
import com.frameworkset.common.poolman.handle.NullRowHandler;
import com.frameworkset.common.poolman.util.SQLManager;
import com.frameworkset.common.poolman.util.SQLResult;
import com.frameworkset.orm.transaction.TransactionManager;
import com.frameworkset.util.ListInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.RollbackException;

import org.apache.activemq.jaas.GroupPrincipal;
import org.apache.activemq.security.AuthorizationEntry;
import org.apache.activemq.security.AuthorizationMap;
import org.apache.activemq.security.DefaultAuthorizationMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.frameworkset.persitent.util.SQL;
import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.assemble.Pro;

public class BrokerServerService implements Serializable{
	private static final Log LOG = LogFactory.getLog(BrokerServerService.class);
	/**
	 * Read once, when the class loads, from property "mq.console.server_client_mode", with false
	 * as the default. resetMQService checks it to decide whether to also clear tables in the
	 * "kettle" pool. Because it is public, static and not final, a change affects every instance.
	 */
	public static boolean use_server_client_mode = BaseSPIManager.getBooleanProperty("mq.console.server_client_mode",false);
	/*
	 * 增加服务器
	 */
	public int addNode(Broker mn) throws MQServiceException{
		// The broker row and all default rows from initBrokerPermisstion are queued on one batch
		// and run inside this transaction. Any exception rolls them back and is rethrown as
		// MQServiceException.
		TransactionManager tm = new TransactionManager(); 
		try {
			tm.begin(); 
			DBUtil db = new DBUtil();
			long id = getSeq();
			PreparedDBUtil dbutil = new PreparedDBUtil ();
			// There are 25 columns and 25 placeholders, and the setters below fill them in column
			// order. Adding a column means adding a placeholder and a setter at the matching
			// index.
			StringBuffer insertsql = new StringBuffer("insert into mq_broker")
					.append("(broker_id, broker_name, is_persistent, is_usemirrq, mem_maxlimit, ")
					.append("store_limite, store_name, temp_limite, server_ip, jmx_port, jmx_createcon, ")
					.append("jmx_crembserver, use_cluster, nc_name, nc_uri, datadirectory, pa_datasource, ")
					.append("is_usejmx,use_auth,USE_PERMISSION,USE_LOG,PERSISTENT_TYPE,MAXFILELENGTH,SYNCONWRITE,CONDUITSUBSCRIPTIONS) ")
					.append("values ")
					.append("(?,?,?,?,?,?,?,?,?,?,")
					.append(" ?,?,?,?,?,?,?,?,?,?,")
					.append(" ?,?,?,?,?)");
			// preparedInsert is called below without a pool name, so the pool is set here first.
			// initBrokerPermisstion relies on the same setting for its inserts.
			dbutil.setPrepareDBName("mq");
			dbutil.preparedInsert(insertsql.toString());
			dbutil.setLong(1, id);
			dbutil.setString(2, mn.getBROKER_NAME());
			dbutil.setInt(3, mn.getIS_PERSISTENT());
			dbutil.setInt(4, mn.getIS_USEMIRRQ());
			dbutil.setString(5, mn.getMEM_MAXLIMIT());
			dbutil.setString(6, mn.getSTORE_LIMITE());
			dbutil.setString(7, mn.getSTORE_NAME());
			dbutil.setString(8, mn.getTEMP_LIMITE());
			dbutil.setString(9, mn.getSERVER_IP());
			dbutil.setString(10, mn.getJMX_PORT());
			dbutil.setInt(11, mn.getJMX_CREATECON());
			dbutil.setInt(12, mn.getJMX_CREMBSERVER());
			dbutil.setInt(13, mn.getUSE_CLUSTER());
			dbutil.setString(14, mn.getNC_NAME());
			dbutil.setString(15, mn.getNC_URI());
			dbutil.setString(16, mn.getDATADIRECTORY());
			dbutil.setString(17, mn.getPA_DATASOURCE());
			dbutil.setInt(18, mn.getIS_USEJMX());
			dbutil.setInt(19, mn.getUSE_AUTH());
			dbutil.setInt(20, mn.getUSE_PERMISSION());
			dbutil.setInt(21, mn.getUSE_LOG());
			dbutil.setInt(22, mn.getPERSISTENT_TYPE());
			dbutil.setString(23, mn.getMAXFILELENGTH());
			dbutil.setInt(24, mn.getSYNCONWRITE());
			dbutil.setInt(25, mn.getCONDUITSUBSCRIPTIONS());
			// The statement is only queued here. Nothing reaches the database until
			// executePreparedBatch.
			dbutil.addPreparedBatch();
			// The id must be on the bean before initBrokerPermisstion runs, because it keys every
			// default row by getBROKER_ID. The long is narrowed to int here and in the return
			// value.
			mn.setBROKER_ID((int)id);
			this.initBrokerPermisstion(dbutil, mn);
			// Executes the queued statements in order, so the broker row is inserted before the
			// rows that refer to its id.
			dbutil.executePreparedBatch();
			tm.commit();	
			return (int)id;
		} catch (Exception e) {
			// A failed rollback is only printed. The exception that is thrown wraps the original
			// failure.
			try {
				tm.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new MQServiceException(e);
		}
	}
	
	/**
	 * Looks up connection details by broker name. The join keeps only the connector flagged
	 * ismonitor = 1 and the user named 'system', so a broker missing either of them yields no row.
	 */
	public LocalBean getLocalBeanByName(String brokerName) throws MQServiceException {
		StringBuilder sql = new StringBuilder();
		sql.append("select a.broker_name, b.connector_uri, c.user_name, c.user_password ")
			.append("from mq_broker a, mq_connectors b, mq_users c ")
			.append("where a.broker_name = ? ")
			.append("and a.broker_id = b.broker_id ")
			.append("and a.broker_id = c.broker_id ")
			.append("\tand c.USER_NAME= 'system' ")
			.append("and b.ismonitor = 1 ");
		// Shares getLocalBean(String, String) with the lookup by id; only the column in the where
		// clause differs.
		return getLocalBean(brokerName, sql.toString());
	}
	
	/**
	 * Binds param to the single placeholder and copies each row's four columns into the same
	 * LocalBean. When several rows match, the last row's values remain. When none match, an empty
	 * LocalBean is returned rather than null.
	 */
	private LocalBean getLocalBean(String param, String sql) throws MQServiceException {
		PreparedDBUtil pd = new PreparedDBUtil();
		final LocalBean localBean = new LocalBean();
		try {
			pd.preparedSelect("mq", sql);
			pd.setString(1, param);
			pd.executePreparedWithRowHandler(new NullRowHandler() {
				@Override
				public void handleRow(Record record) throws Exception {
					localBean.setRegisterName(record.getString("broker_name"));
					localBean.setJmsUrl(record.getString("connector_uri"));
					localBean.setJmsUser(record.getString("user_name"));
					localBean.setJmsPassword(record.getString("user_password"));
				}
			});
		} catch (SQLException e) {
			throw new MQServiceException(e);
		}
		return localBean;
	}
	
	/**
	 * Same join as getLocalBeanByName but filtered on broker_id, with the id bound as a string.
	 */
	public LocalBean getLocalBean(String brokerId) throws MQServiceException {
		StringBuilder sql = new StringBuilder();
		sql.append("select a.broker_name, b.connector_uri, c.user_name, c.user_password ")
			.append("from mq_broker a, mq_connectors b, mq_users c ")
			.append("where a.broker_id = ? ")
			.append("and a.broker_id = b.broker_id ")
			.append("and a.broker_id = c.broker_id ")
			.append("\tand c.USER_NAME= 'system' ")
			.append("and b.ismonitor = 1 ");
		return getLocalBean(brokerId, sql.toString());
	}
	
	private String convertSqlInValue(List<String> values) {
		String convertVal = null;
		for (String val : values) {
			if (convertVal != null) {
				convertVal = convertVal + ",'" + val + "'";
			} else {
				convertVal = "'" + val + "'";
			}
		}
		return convertVal;
	}
	
	/**
	 * 获取本机上面部署的监听的所有当前软件的servers数组
	 * @return
	 * @throws MQServiceException
	 */
	public List<LocalBean> getLocalBeans() throws MQServiceException {
		// Brokers are selected whose server_ip equals one of this machine's LAN addresses as
		// reported by MQUtil.
		List<String> ips = MQUtil.getMachineLanIps();
		PreparedDBUtil pd = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		sql.append("select a.broker_name, b.connector_uri, c.user_name, c.user_password ")
			.append("from mq_broker a, mq_connectors b, mq_users c ")
			.append("where a.server_ip in (").append(convertSqlInValue(ips)).append(") ")
			.append("and a.broker_id = b.broker_id ")
			.append("and a.broker_id = c.broker_id ")
			.append("\tand c.USER_NAME= 'system' ")
			.append("and b.ismonitor = 1 ");
		// Unlike getLocalBean, every result row becomes its own LocalBean. No matching row gives
		// an empty list.
		final List<LocalBean> localBeans = new ArrayList<LocalBean>();
		try {
			pd.preparedSelect("mq", sql.toString());
			pd.executePreparedWithRowHandler(new NullRowHandler() {
				@Override
				public void handleRow(Record record) throws Exception {
					LocalBean localBean = new LocalBean();
					localBean.setRegisterName(record.getString("broker_name"));
					localBean.setJmsUrl(record.getString("connector_uri"));
					localBean.setJmsUser(record.getString("user_name"));
					localBean.setJmsPassword(record.getString("user_password"));
					localBeans.add(localBean);
				}
			});
		} catch (SQLException e) {
			throw new MQServiceException(e);
		}
		return localBeans;
	}
	
	/**
	 * Queues the default rows of a new broker on the caller's dbutil without executing them: a
	 * user, a group, the link between them, a tcp connector, a queue memory policy and one row per
	 * statement in addpermission_list. SQL texts are looked up by name in the "mq" SQL
	 * configuration, so their placeholder order must match the setters here. broker.getBROKER_ID
	 * must already be set, and dbutil must already have its pool name.
	 */
	public void initBrokerPermisstion(PreparedDBUtil dbutil,Broker broker)throws MQServiceException{
		String insertuser_sql = SQL.getSQL("mq", "insertuser");
		String insertgroup_sql = SQL.getSQL("mq", "insertgroup");
		String insertusergroup_sql = SQL.getSQL("mq", "insertusergroup");
		String insertconnector_sql = SQL.getSQL("mq", "insertconnector");
		String inserttactics_sql = SQL.getSQL("mq", "inserttactics");
		List<Pro> addpermission_list = SQL.getListSQLs("mq", "addpermission_list");
		try {
			// Each id is drawn from its own table's generator before its insert is queued. The
			// user insert binds the broker id, the user id and the string "manager", in that
			// order.
			long userid = this.getSeq("mq_users");
			int brokerId = broker.getBROKER_ID();
			dbutil.preparedInsert(insertuser_sql);
			dbutil.setInt(1, brokerId);
			dbutil.setLong(2, userid);
			dbutil.setString(3, "manager");
			dbutil.addPreparedBatch();
			
			long groupid = this.getSeq("mq_group");
			dbutil.preparedInsert(insertgroup_sql);
			dbutil.setInt(1, brokerId);
			dbutil.setLong(2, groupid);
			dbutil.addPreparedBatch();
			
			// The link row binds the user and group ids drawn above. Those inserts are queued
			// earlier, so in the batch they run before this one.
			dbutil.preparedInsert(insertusergroup_sql);
			dbutil.setLong(1, userid);
			dbutil.setLong(2, groupid);
			dbutil.addPreparedBatch();
			
			long connectorid = this.getSeq("mq_connectors");
			dbutil.preparedInsert(insertconnector_sql);
			dbutil.setInt(1, brokerId);
			dbutil.setLong(2, connectorid);
			dbutil.setString(3, "tcp://"+broker.getSERVER_IP()+":61616");
			dbutil.setString(4, "openwire");
			dbutil.setString(5, "tcp");
			dbutil.setString(6, "61616");
			dbutil.addPreparedBatch();
			
			// The policy row binds the queue type, the ActiveMQ wildcard ">" (which matches every
			// destination name), "5mb", 1 and "dead." in positions 3 to 7.
			long tacticsid = this.getSeq("mq_mem_conf");
			dbutil.preparedInsert(inserttactics_sql);
			dbutil.setLong(1, tacticsid);
			dbutil.setInt(2, brokerId);
			dbutil.setInt(3, MQHelper.TYPE_QUEUE);
			dbutil.setString(4, ">");
			dbutil.setString(5, "5mb");
			dbutil.setInt(6, 1);
			dbutil.setString(7, "dead.");
			dbutil.addPreparedBatch();
			
			// Each configured permission statement takes the broker id as its only parameter.
			for (int i = 0; i < addpermission_list.size(); i++) {
				dbutil.preparedInsert(addpermission_list.get(i).toString());
				dbutil.setInt(1, brokerId);
				dbutil.addPreparedBatch();
			}
			
			
		} catch (SQLException e) {
			// Only SQLException is wrapped here. Runtime exceptions pass through to the caller's
			// catch block, such as addNode's rollback.
			throw new MQServiceException(e);
		}
		
	}
	
	/**
	 * Broker ids. It is synchronized on this instance.
	 */
	public synchronized long getSeq() throws SQLException{
		return getSeq("mq_broker");
	}

	/**
	 * Ids of the table's own generator, so that no id is issued twice after a restart, when each
	 * generator starts again from its table's largest id.
	 */
	public synchronized long getSeq(String table) throws SQLException{
		// Both getSeq overloads are synchronized, so calls on one service object never overlap.
		// Separate instances hold separate locks.
		return DBUtil.getNextPrimaryKey("mq", table);
	}
	
	/**
	 * 根据broker_id获取服务器对象
	 * @param id 服务器ID
	 * @return Broker broker对象
	 * @throws MQServiceException
	 */
	public Broker getBrokerByID( String id ) throws MQServiceException{
		// Binds the id as a string and maps the row onto Broker through executePreparedForObject.
		// On failure the cause is only printed; the thrown exception carries a fixed message.
		String sql = "";
		Broker base = new Broker();
		PreparedDBUtil dbutil = new PreparedDBUtil();
		
		try{
			sql = " select * from mq_broker where BROKER_ID = ?";

			dbutil.preparedSelect("mq", sql);
			dbutil.setString(1, id);
			base = dbutil.executePreparedForObject(Broker.class);
			return base;
		}catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.getBrokerByID()> " +
					"method occurs an exception!");
		}
	}
	
	/**
	 * 根据用户所选择的服务器名称获取该服务器的ID并查询该服务器的信息
	 * @param name 服务器名称
	 * @return Broker broker对象
	 * @throws MQServiceException
	 */
	public Broker getBrokerByName( String name ) throws MQServiceException{
		// Same as getBrokerByID, but the row is matched on BROKER_NAME.
		String sql = "";
		String brokerId = null;
		Broker base = new Broker();
		PreparedDBUtil preparedDb = new PreparedDBUtil();
		try {
			sql = " select * from mq_broker where BROKER_NAME = ?";
			preparedDb.preparedSelect("mq", sql);
			preparedDb.setString(1, name);
			base = preparedDb.executePreparedForObject(Broker.class);
			return base;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.getBrokerByName()> " +
					"method occurs an exception!");
		}
	}
	/**
	 * 获取当前产品中心设置的客户connection
	 * @param brokerId 服务器Id
	 * @return List 属性对象列表
	 * @throws MQServiceException 
	 */
	public List<MQ_CONNECTORS> getMQ_CONNECTORS(String brokerId) throws MQServiceException{
	
		List<MQ_CONNECTORS> list = new ArrayList<MQ_CONNECTORS>();
		
		StringBuffer sql = new StringBuffer();
		// Returns every connector row of the broker, mapped by column name onto MQ_CONNECTORS.
		// Errors surface as MQServiceException with a fixed message.
		sql.append(" select * from MQ_CONNECTORS where BROKER_ID = ?");
		
		try{
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedSelect("mq", sql.toString());
			db.setString(1, brokerId);
			return db.executePreparedForList(MQ_CONNECTORS.class);
		}catch (Exception e){
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.getMQ_GROUP()> " +
					"method occurs an exception!");
		}
	}
	
	/**
	 * 获取当前产品中心设置的内存设置
	 * @param brokerId 服务器Id
	 * @return List 内存设置对象列表
	 * @throws MQServiceException 
	 */
	public List<MQ_MEM_CONF> getMQ_MEM_CONFById(String brokerId) throws MQServiceException{
		List<MQ_MEM_CONF> list = new ArrayList<MQ_MEM_CONF>();
		
		StringBuffer sql = new StringBuffer();
		// Returns every memory policy row of the broker, including the one initBrokerPermisstion
		// creates.
		sql.append(" select * from MQ_MEM_CONF where BROKER_ID = ?");
		
		try{
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedSelect("mq", sql.toString());
			db.setString(1, brokerId);
			return db.executePreparedForList(MQ_MEM_CONF.class);
		}catch (Exception e){
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.getMQ_MEM_CONFById()> method occurs an exception!");
		}
	}
	
	/**
	 * 获取所有产品设置的MIRROR设置
	 * @param brokerId 服务器Id
	 * @return List 
	 * @throws MQServiceException 
	 */
	public List<MQ_MIRROR_TABLE> getMQ_MIRROR_TABLES(String brokerId) throws MQServiceException{
		List<MQ_MIRROR_TABLE> list = new ArrayList<MQ_MIRROR_TABLE>();
		
		StringBuffer sql = new StringBuffer();
		// Returns the broker's mirror table rows; errors are handled the same way as in the other
		// list readers.
		sql.append(" select * from MQ_MIRROR_TABLE where BROKER_ID = ?");
		
		try{
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedSelect("mq", sql.toString());
			db.setString(1, brokerId);
			return db.executePreparedForList(MQ_MIRROR_TABLE.class);
		}catch (Exception e){
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.getMQ_GROUP()> " +
					"method occurs an exception!");
		}
	}
	/**
	 * 获取当前产品中心设置的用户
	 * @param brokerId 服务器Id
	 * @return List 属性对象列表
	 * @throws MQServiceException 
	 */
	public List<MQUsers> getMQ_USERS(String brokerId) throws MQServiceException{
	
		List<MQUsers> list = new ArrayList<MQUsers>();
		
		StringBuffer sql = new StringBuffer();
		// Returns every user row of the broker, including the default user created by
		// initBrokerPermisstion.
		sql.append(" select * from MQ_USERS where BROKER_ID = ?");
		
		try{
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedSelect("mq", sql.toString());
			db.setString(1, brokerId);
			return db.executePreparedForList(MQUsers.class);
		}catch (Exception e){
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.getMQ_GROUP()> " +
					"method occurs an exception!");
		}
	}
	/**
	 * 获取当前产品中心设置的用户与组的对应关系
	 * @param brokerId 服务器Id
	 * @return Map 用户名与组集合的对应关系
	 * @throws MQServiceException 
	 */
	public Map<String, Set> getUserGroups(String brokerId) throws MQServiceException{
		// Builds a map from user name to a set of GroupPrincipal for one broker. It first selects
		// the user ids, then runs one join per user over group_users, mq_users and mq_group. For
		// example, a user in groups "admins" and "ops" maps to {admins, ops}. Users without any
		// group are left out. If two users share a name, the later one's set replaces the earlier
		// one's.
		Map<String, Set> map = new HashMap<String, Set>();
		
		StringBuffer queryuser = new StringBuffer().append("SELECT user_id ")
												   .append("FROM mq_users ")
												   .append("WHERE broker_id = ?");
		
		try{
			PreparedDBUtil db = new PreparedDBUtil();
			DBUtil dbgroup = new DBUtil();
			
			db.preparedSelect("mq", queryuser.toString());
			db.setString(1, brokerId);
			db.executePrepared();
			GroupPrincipal group = null;
			if(db.size()>0){
				StringBuffer queryuserGroup = new StringBuffer();
				Set set = null;
				String userId = null;
				int size = db.size();
				for(int i = 0;i<size;i++){
					userId = db.getString(i, "user_id");
					queryuserGroup.append("SELECT a.USER_ID,a.GROUP_ID,b.USER_NAME,c.GROUP_NAME ")
								  .append("FROM group_users a,mq_users b,mq_group c ")
								  .append("where a.USER_ID = b.USER_ID and a.GROUP_ID = c.GROUP_ID and a.USER_ID = '")
								  .append(userId).append("'");
					dbgroup.executeSelect("mq", queryuserGroup.toString());
					if(dbgroup.size()>0){
						set = new HashSet();
						// Every row of the join belongs to the same user, so the name is read from
						// row 0.
						String userName = dbgroup.getString(0, "USER_NAME");
						for(int j = 0;j<dbgroup.size();j++){
							group = new GroupPrincipal(dbgroup.getString(j, "GROUP_NAME"));
							set.add(group);
						}
						map.put(userName, set);
					}
					// The buffer is reused for every user. Without this reset, the next user's
					// query would be appended to the previous text.
					queryuserGroup.setLength(0);
				}
			}
			
			return map;
		}catch (Exception e){
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.getUserGroups()> " +
					"method occurs an exception!");
		}
	}
	
	/**
	 * 创建默认的权限
	 * @param brokerId 服务器Id
	 * @return AuthorizationMap 权限对应关系
	 */
	public static AuthorizationMap createDefaultAuthorizationMap(String brokerId) {
        // Static, so it needs no service instance. Each permission row whose group belongs to the
        // broker becomes one AuthorizationEntry. Errors are printed and not thrown, so the caller
        // receives an empty or partly filled map instead of an exception.
        DefaultAuthorizationMap answer = new DefaultAuthorizationMap();        
        List<AuthorizationEntry> entries = new ArrayList<AuthorizationEntry>();
        
        StringBuffer sql = new StringBuffer().append("SELECT * FROM mq_permissions ")
        									 .append("WHERE broker_id = ? AND group_name IN (")
        									 .append("SELECT group_name FROM mq_group ")
        									 .append("WHERE broker_id = ?)");
        
        PreparedDBUtil db = new PreparedDBUtil();
        
        try {
			db.preparedSelect("mq", sql.toString());
			db.setString(1, brokerId);
			db.setString(2, brokerId);
			db.executePrepared();
			if(db.size()>0){
				AuthorizationEntry entry = null;
				String res_type = null;//资源类型
				String res_op = null;//操作类型
				for(int i = 0;i<db.size();i++){
					entry = new AuthorizationEntry();
					res_type = db.getString(i, "RESOURCE_TYPE");
					res_op = db.getString(i, "RES_OP");
					// Names granted below are compared against GroupPrincipal principals, the type
					// getUserGroups puts in its sets.
					entry.setGroupClass("org.apache.activemq.jaas.GroupPrincipal");
					// Any resource type other than "queue" is treated as a topic.
					if("queue".equals(res_type)){
						entry.setQueue(db.getString(i, "RES_NAME"));
					}else{
						entry.setTopic(db.getString(i, "RES_NAME"));
					}
					// Only one right is set per entry. Any operation other than "read" or "write"
					// grants admin. For example, a row (queue, "orders", "write", "g1") gives an
					// entry for queue "orders" with write granted to g1.
					if("read".equals(res_op)){
						entry.setRead(db.getString(i, "GROUP_NAME"));
					}else if("write".equals(res_op)){
						entry.setWrite(db.getString(i, "GROUP_NAME"));
					}else{
						entry.setAdmin(db.getString(i, "GROUP_NAME"));
					}
					entries.add(entry);
					LOG.info("loaded Authorization group["+db.getString(i, "GROUP_NAME")+"] type["+res_type+"]"
							 +" resop["+res_op+"] success ");
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Entries collected before a failure are still installed.
        answer.setAuthorizationEntries((List) entries);
        return answer;
    }
	
	/**
	 * 获取当前产品中心设置的组
	 * @param brokerId 服务器Id
	 * @return List 属性对象列表
	 * @throws MQServiceException 
	 */
	public List<MQGroup> getMQ_GROUP(String brokerId) throws MQServiceException{
	
		List<MQGroup> list = new ArrayList<MQGroup>();
		
		StringBuffer sql = new StringBuffer();
		// Returns every group row of the broker.
		sql.append(" select * from MQ_GROUP where BROKER_ID = ?");
		
		try{
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedSelect("mq", sql.toString());
			db.setString(1, brokerId);
			return db.executePreparedForList(MQGroup.class);
		}catch (Exception e){
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.getMQ_GROUP()> " +
					"method occurs an exception!");
		}
	}
	
	/**
	 * 获取当前产品中心设置的跨MQ连接
	 * @param brokerId 服务器Id
	 * @return List 属性对象列表
	 * @throws MQServiceException 
	 */
	public List<MQ_ROUTERS> getMQ_ROUTERS( String brokerId) throws MQServiceException{
	
		List<MQ_ROUTERS> list = new ArrayList<MQ_ROUTERS>();
		
		StringBuffer sql = new StringBuffer();
		// Only routers owned by a broker (OWNER_TYPE equal to MQ_ROUTERSService.OWNER_MQ) are
		// read, ordered by the ORDERBY column.
		sql.append(" select * from MQ_ROUTERS where OWNER = ? and OWNER_TYPE = ? order by ORDERBY");
		
		try{
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedSelect("mq", sql.toString());
			db.setString(1, brokerId);
			db.setString(2, MQ_ROUTERSService.OWNER_MQ);
			return db.executePreparedForList(MQ_ROUTERS.class);
		}catch (Exception e){
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.getMQ_ROUTERS()> " +
					"method occurs an exception!");
		}
	}

	public boolean modifyNodeWithKSandTS(Broker mn,int ks,int ts,String ksflag,String tsflag,
							String LOB_NAME_KS,String LOB_NAME_TS) throws MQServiceException{
		// Updates the broker's SSL settings and stores the key store and trust store files as
		// BLOBs in mq_big_lob, all in one transaction. For each store, flag "success" with a
		// nonzero id overwrites that LOB row. Flag "success" with id 0 inserts a new LOB and
		// points the broker's SSL_KS or SSL_TS column at it. Any other flag leaves that store
		// alone. ksflag and tsflag must not be null, because equals is called on them.
		TransactionManager tm = new TransactionManager(); 
		DBUtil db = new DBUtil();
		PreparedDBUtil dbutil = new PreparedDBUtil ();
		PreparedDBUtil dbutil2 = new PreparedDBUtil ();
		PreparedDBUtil dbutil3 = new PreparedDBUtil ();
		String updatebrokersql = "update mq_broker set" +
				"       SSL_KSPASSWORD = ?," +
				"       SSL_TSPASSWORD = ?," +
				"       SSL_DIRECTORY = ?," +
				"       USE_SSL = ?," +
				"       NEEDSUPDATE = ? where broker_id = ?";
		String updatesql = "update mq_big_lob set" +
				"       lob_content = ?," +
				"       lob_name = ? where lob_id = ?";
		String updatesql2 = updatesql;
		
		
		FileInputStream photoStream = null;
		try {
			tm.begin(); 
			
			// The broker's SSL columns are updated first in every case, whatever the flags.
			dbutil.preparedUpdate("mq", updatebrokersql);  
			dbutil.setString(1, mn.getSSL_KSPASSWORD());
			dbutil.setString(2, mn.getSSL_TSPASSWORD());
			dbutil.setString(3, mn.getSSL_DIRECTORY());
			dbutil.setInt(4, mn.getUSE_SSL());
			dbutil.setInt(5, mn.getNEEDSUPDATE());
			dbutil.setInt(6, mn.getBROKER_ID());
			dbutil.executePrepared();
			System.out.println(updatebrokersql);
			
			if((ksflag.equals("success"))&&(ks!=0)){
				System.out.println("修改证书ks");
				dbutil2.preparedUpdate("mq", updatesql);
				// The BLOB content is read from the local path in SSL_KS. The file name stored
				// with it is LOB_NAME_KS exactly as passed.
				dbutil2.setBlob(1, new File(mn.getSSL_KS()));
				dbutil2.setString(2, LOB_NAME_KS);
				dbutil2.setInt(3, ks);
				dbutil2.executePrepared();	
				System.out.println(updatesql);
			}
			if((tsflag.equals("success"))&&(ts!=0)){
				System.out.println("修改证书ts");
				dbutil3.preparedUpdate("mq", updatesql2);
				dbutil3.setBlob(1, new File(mn.getSSL_TS()));
				dbutil3.setString(2, LOB_NAME_TS);
				dbutil3.setInt(3, ts);
				dbutil3.executePrepared();	
				System.out.println(updatesql2);
			}
			
			if((ksflag.equals("success"))&&(ks==0)){
				System.out.println("新增ks证书");
				// Only the bare file name is kept. Backslashes are turned into slashes, then
				// everything after the last slash is taken; for example, "C:\certs\broker.ks"
				// gives "broker.ks".
				String SSL_KS = mn.getSSL_KS().replace("\\","/");
				SSL_KS = SSL_KS.substring(SSL_KS.lastIndexOf("/")+1,SSL_KS.length());
				long id_ks = this.getSeq("mq_big_lob");
				PreparedDBUtil pdb = new PreparedDBUtil();
				String big = "insert into mq_big_lob  " +
						" (lob_id, lob_content, lob_name) values  " +
						" (?, ?, ?)";
				pdb.preparedInsert("mq", big);
				pdb.setLong(1, id_ks);
				pdb.setBlob(2, new File(mn.getSSL_KS()));
				pdb.setString(3, SSL_KS);
				pdb.executePrepared();
				
				String updatekssql = "update mq_broker set" +
						"       SSL_KS = ? where broker_id = ?";
				// The new LOB id is linked to the broker in the same transaction, so a failure
				// leaves neither the LOB nor the link.
				pdb.preparedInsert("mq", updatekssql);
				pdb.setLong(1, id_ks);
				pdb.setInt(2, mn.getBROKER_ID());
				pdb.executePrepared();
			}
			
			if((tsflag.equals("success"))&&(ts==0)){
				System.out.println("新增ts证书");
				// Same handling as the key store branch above, but for the trust store and the
				// SSL_TS column.
				String SSL_TS = mn.getSSL_TS().replace("\\","/");	
				SSL_TS = SSL_TS.substring(SSL_TS.lastIndexOf("/")+1,SSL_TS.length());
				long id_ts = this.getSeq("mq_big_lob");
				PreparedDBUtil pdb = new PreparedDBUtil();
				String big = "insert into mq_big_lob  " +
						" (lob_id, lob_content, lob_name) values  " +
						" (?, ?, ?)";
				pdb.preparedInsert("mq", big);
				pdb.setLong(1, id_ts);
				pdb.setBlob(2, new File(mn.getSSL_TS()));
				pdb.setString(3, SSL_TS);
				pdb.executePrepared();
				
				String updatekssql = "update mq_broker set" +
						"       SSL_TS = ? where broker_id = ?";
				pdb.preparedInsert("mq", updatekssql);
				pdb.setLong(1, id_ts);
				pdb.setInt(2, mn.getBROKER_ID());
				pdb.executePrepared();
			}
			
			tm.commit();	
			return true;
		} catch (Exception e) {
			try {
				tm.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.modifyNode()> " +
					"method occurs an exception!");
		}finally{
			if(photoStream != null){
				try {
					photoStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	/**
	 * 修改服务器
	 */
	public boolean modifyNode(Broker mn) throws MQServiceException{

		// Runs a single update with no transaction of its own. Unlike addNode, broker_id is the
		// last placeholder (25), so every other index is one lower than in the insert.
		PreparedDBUtil dbutil = new PreparedDBUtil ();
		StringBuffer updatesql = new StringBuffer().append("update mq_broker set")
				   .append("       broker_name = ?,")
				   .append("       is_persistent = ?,")
				   .append("       is_usemirrq = ?,")
				   .append("       mem_maxlimit = ?,")
				   .append("       store_limite = ?,")
				   .append("       store_name = ?,")
				   .append("       temp_limite = ?,")
				   .append("       server_ip = ?,")
				   .append("       jmx_port = ?,")
				   .append("       jmx_createcon = ?,")
				   .append("       jmx_crembserver = ?,")
				   .append("       use_cluster = ?,")
				   .append("       nc_name = ?,")
				   .append("       nc_uri = ?,")
				   .append("       datadirectory = ?,")
				   .append("       pa_datasource = ?,")
				   .append("       is_usejmx = ?,")
				   .append("       use_auth=?, USE_PERMISSION=?, USE_LOG=?,")
				   .append(" PERSISTENT_TYPE=?,MAXFILELENGTH=?,SYNCONWRITE=?,CONDUITSUBSCRIPTIONS=? ")
				   .append(" where broker_id = ?");
		try {
			dbutil.preparedUpdate("mq", updatesql.toString());  
			dbutil.setString(1, mn.getBROKER_NAME());  
			dbutil.setInt(2, mn.getIS_PERSISTENT());  
			dbutil.setInt(3, mn.getIS_USEMIRRQ());  
			dbutil.setString(4, mn.getMEM_MAXLIMIT());  
			dbutil.setString(5, mn.getSTORE_LIMITE());  
			dbutil.setString(6, mn.getSTORE_NAME());  
			dbutil.setString(7, mn.getTEMP_LIMITE());  
			dbutil.setString(8, mn.getSERVER_IP());  
			dbutil.setString(9, mn.getJMX_PORT());  
			dbutil.setInt(10, mn.getJMX_CREATECON());  
			dbutil.setInt(11, mn.getJMX_CREMBSERVER());  
			dbutil.setInt(12, mn.getUSE_CLUSTER());  
			dbutil.setString(13, mn.getNC_NAME());  
			dbutil.setString(14, mn.getNC_URI());  
			dbutil.setString(15, mn.getDATADIRECTORY());
			dbutil.setString(16, mn.getPA_DATASOURCE());  
			dbutil.setInt(17, mn.getIS_USEJMX());  
			dbutil.setInt(18, mn.getUSE_AUTH());  
			dbutil.setInt(19, mn.getUSE_PERMISSION());  
			dbutil.setInt(20, mn.getUSE_LOG());
			dbutil.setInt(21, mn.getPERSISTENT_TYPE());
			dbutil.setString(22, mn.getMAXFILELENGTH());
			dbutil.setInt(23, mn.getSYNCONWRITE());
			dbutil.setInt(24, mn.getCONDUITSUBSCRIPTIONS());
			dbutil.setInt(25, mn.getBROKER_ID());  
			System.out.println(updatesql.toString());
			dbutil.executePrepared();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException("<BrokerServerService.modifyNode()> " +
					"method occurs an exception!");
		}
	
	}
	
	//查询服务器的证书信息，证书有更新或本地不存在时从数据库下载证书文件
	public CAInfo getServerCA(String brokerid) throws MQServiceException{
		// Joins the broker with the mq_big_lob rows whose id equals its ssl_ts or ssl_ks, so a
		// broker with both stores yields two rows. With fewer rows, the method fails before
		// touching any file.
		String sql="select a.lob_id, a.lob_name, t.ssl_directory,t.ssl_ts,t.ssl_ks,ssl_kspassword,ssl_tspassword, t.needsupdate "+
	      "  from MQ_BROKER t "+
	      " inner join mq_big_lob a on a.lob_id in "+
	      " (t.ssl_ts,t.ssl_ks) "+
	      "  where t.broker_id =?"; 
		TransactionManager tm = new TransactionManager();
		PreparedDBUtil pb=new PreparedDBUtil();
		try {
			tm.begin();
			String dbname="mq";
			pb.preparedSelect(dbname, sql);
			// The id is parsed as an int. Non-numeric text throws, and the catch block below wraps
			// it.
			pb.setInt(1, Integer.parseInt(brokerid));
			pb.executePrepared();
			// Thrown inside the try block, so it is caught below and rethrown with its message
			// appended to the fixed text.
			if(pb.size()<2){
				throw new MQServiceException("证书信息没有维护好。");
			}
			String ca_directory=pb.getString(0, "ssl_directory");//证书存放地址
			String ssl_kspassword=pb.getString(0, "ssl_kspassword");
			String ssl_tspassword=pb.getString(0, "ssl_tspassword");
			// Row order is not fixed, so row 1's lob_id is compared with ssl_ts to tell the rows
			// apart. For example, with ssl_ks=11, ssl_ts=12 and rows (11, 12), lob_id1 is 12,
			// which matches ssl_ts, so ts_name comes from row 1 and ks_name from row 0.
			int  lob_id1=pb.getInt(1, "lob_id");
			String ks_name="";
			String ts_name="";
			int ssl_ts=pb.getInt(0, "ssl_ts");
			int ssl_ks=pb.getInt(0, "ssl_ks");
			if(lob_id1==ssl_ts){
				ts_name=pb.getString(1, "lob_name");
				ks_name=pb.getString(0, "lob_name");
			}else{
				ts_name=pb.getString(0, "lob_name");
				ks_name=pb.getString(1, "lob_name");
			}
			int needsupdate=pb.getInt(0, "needsupdate");//证书有没有更新过。
			String ksfile="";
			String tsfile="";
			// A separator is added only when missing. Directory "/opt/ca" with "broker.ks" gives
			// "/opt/ca/broker.ks", and "/opt/ca/" gives the same result.
			if(!ca_directory.endsWith("/")){
			    ksfile = ca_directory+"/"+ks_name;
			    tsfile = ca_directory+"/"+ts_name;
			}else{
				 ksfile = ca_directory+ks_name;
				 tsfile = ca_directory+ts_name;
			}
			File ks = new File(ksfile);
			File ts = new File(tsfile);
			// A file is downloaded when needsupdate is 1 or when it does not exist locally;
			// otherwise the local copy is reused. needsupdate is not changed here.
			if(needsupdate==1||!ks.exists()){
				MQUtil.downcaFile(dbname, ssl_ks, ksfile);
			}
			if(needsupdate==1||!ts.exists()){
				MQUtil.downcaFile(dbname, ssl_ts, tsfile);
			}
			tm.commit();
			CAInfo caInfo = new CAInfo();
			caInfo.setKs_file(ksfile);
			caInfo.setTs_file(tsfile);
			caInfo.setKs_password(ssl_kspassword);
			caInfo.setTs_password(ssl_tspassword);
			return caInfo;
		} catch (Exception e) {
			try {
				tm.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			 throw new MQServiceException("<BrokerServerService.getServerKeyStore> " +
					 "method occurs an exception!"+e.getMessage());
		}
	}

	/**
	 * 根据条件获取服务器对象列表
	 */
	public ListInfo getBrokers(int offset,int maxPagesize){
		// Returns one page of brokers, starting at offset with up to maxPagesize rows. The total
		// row count comes from db.getTotalSize. Returns null instead of throwing on error. The
		// column list matches getBrokers(), so the two must be kept in sync.
		ListInfo listInfo = new ListInfo();
		
		List<Broker> list = new ArrayList<Broker>();
		
		StringBuffer sql = new StringBuffer();
		sql.append("select ca_date, ")	
			.append("       broker_id, ")	
			.append("       broker_name, ")	
			.append("       is_persistent, ")	
			.append("       is_usemirrq, ")	
			.append("       mem_maxlimit, ")	
			.append("       store_limite, ")	
			.append("       store_name, ")	
			.append("       temp_limite, ")	
			.append("       server_ip, ")	
			.append("       jmx_port, ")	
			.append("       jmx_createcon, ")	
			.append("       jmx_crembserver, ")	
			.append("       use_cluster, ")	
			.append("       nc_name, ")	
			.append("       nc_uri, ")	
			.append("       datadirectory, ")	
			.append("       pa_datasource, ")	
			.append("       use_ssl, ")	
			.append("       ssl_ks, ")	
			.append("       ssl_kspassword, ")	
			.append("       ssl_ts, ")	
			.append("       ssl_directory, ")	
			.append("       ssl_tspassword, ")	
			.append("       is_usejmx, ")	
			.append("       use_auth, use_permission, use_log, persistent_type, maxfilelength, synconwrite, conduitsubscriptions, ")
			.append("       needsupdate ")	
			.append("  from mq_broker");
		try{
			DBUtil db = new DBUtil();
			List<Broker> datas = db.executeSelectForList("mq",sql.toString(), offset,
					maxPagesize, Broker.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取所有服务器对象列表
	 */
	public ListInfo getBrokers(){
		// Returns all brokers unpaged, using the same column list. Returns null on error.
		ListInfo listInfo = new ListInfo();
		
		List<Broker> list = new ArrayList<Broker>();
		
		StringBuffer sql = new StringBuffer();
		sql.append("select ca_date, ")	
			.append("       broker_id, ")	
			.append("       broker_name, ")	
			.append("       is_persistent, ")	
			.append("       is_usemirrq, ")	
			.append("       mem_maxlimit, ")	
			.append("       store_limite, ")	
			.append("       store_name, ")	
			.append("       temp_limite, ")	
			.append("       server_ip, ")	
			.append("       jmx_port, ")	
			.append("       jmx_createcon, ")	
			.append("       jmx_crembserver, ")	
			.append("       use_cluster, ")	
			.append("       nc_name, ")	
			.append("       nc_uri, ")	
			.append("       datadirectory, ")	
			.append("       pa_datasource, ")	
			.append("       use_ssl, ")	
			.append("       ssl_ks, ")	
			.append("       ssl_kspassword, ")	
			.append("       ssl_ts, ")	
			.append("       ssl_directory, ")	
			.append("       ssl_tspassword, ")	
			.append("       is_usejmx, ")	
			.append("       use_auth, use_permission, use_log, persistent_type, maxfilelength, synconwrite, conduitsubscriptions, ")
			.append("       needsupdate ")	
			.append("  from mq_broker");
		try{
			DBUtil db = new DBUtil();
			list = db.executeSelectForList("mq",sql.toString(), Broker.class);
			listInfo.setDatas(list);
			listInfo.setTotalSize(db.getTotalSize());
			return listInfo;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 根据条件删除服务器对象列表
	 */
	public boolean deleteNode(String[] broker_id) throws MQServiceException{
		// A null or empty array is rejected before any deletion starts.
		if(broker_id==null||broker_id.length==0){
			throw new MQServiceException("broker_id[] is null");
		}
		boolean deleted = true;
		try {
			// deleteNode(id) is evaluated before &&, so every id is attempted even after one
			// returns false; the result is true only if every id was deleted. Each id commits in
			// its own transaction, so if a later id throws, earlier deletions remain and the loop
			// stops.
			for(String id:broker_id){
				// a running broker is kept and reported as false
				deleted = deleteNode(id) && deleted;
			}
		} catch (MQServiceException e) {
			throw e;
		}
		return deleted;
	}
	
	/**
	 * 根据条件删除服务器对象
	 */
	public boolean deleteNode(String broker_id) throws MQServiceException{
		String sql ="select * from mq_broker where BROKER_ID=?";
		String sqldelmq_connectors ="delete from mq_connectors where broker_id=?";
		
		String sqldelMQ_MEM ="delete from MQ_MEM_CONF where broker_id=?";
		String sqldelmq_mirror ="delete from mq_mirror_table where broker_id=?";
		
		String sqldelbroker ="delete from mq_broker where broker_id=?";
		StringBuffer sqldelusergroup = new StringBuffer()
		.append("delete from GROUP_USERS where USER_ID in(select USER_ID from MQ_USERS ")
		.append("where BROKER_ID=?)");
		StringBuffer sqldelgroupuser = new StringBuffer()
		.append("delete from GROUP_USERS where GROUP_ID in(select GROUP_ID from MQ_GROUP ")
		.append("where BROKER_ID=?)");
		StringBuffer sqldelpermisstion = new StringBuffer()
		.append("delete from MQ_PERMISSIONS where BROKER_ID=?");
		StringBuffer sqldeluser = new StringBuffer()
		.append("delete from MQ_USERS where BROKER_ID=?");
		StringBuffer sqldelgroup = new StringBuffer()
		.append("delete from MQ_GROUP where BROKER_ID=?");
		StringBuffer sqldelrouter = new StringBuffer()
		.append("delete from MQ_ROUTERS where OWNER=? and OWNER_TYPE=?");
		
		StringBuffer sqlroutenode = new StringBuffer()
		.append("delete from MQ_ROUTENODE where OWNER=? and OWNER_TYPE=?");
		StringBuffer sqldelRealNode = new StringBuffer()
		.append("delete from MQ_REAL_NODES where VIRTUAL_NODEID in(select VIRTUAL_NODEID from ")
		.append("MQ_VIRTUAL_NODES where BROKER_ID=?)");
		StringBuffer sqldelVirtualNode = new StringBuffer()
		.append("delete from MQ_VIRTUAL_NODES where BROKER_ID=?");
		// state is true when testMQServer returns normally. In that case nothing is deleted and
		// false is returned; rows are deleted only when the test throws.
		boolean state = false;
		//服务器正在运行时不删除
		try {
			MQHelperFactory.testMQServer(broker_id);
			state = true;
		} catch (Exception e) {
			state = false;
		}
		
		if(!state){
			PreparedDBUtil db = new PreparedDBUtil();
			PreparedDBUtil dbquery = new PreparedDBUtil();
			TransactionManager tm = new TransactionManager(); 
			try {
				tm.begin();
				// Both utilities need the pool name, because the prepare calls below pass none.
				db.setPrepareDBName("mq");
				dbquery.setPrepareDBName("mq");
				
				//mq_connectors
				db.preparedDelete(sqldelmq_connectors);
				db.setString(1, broker_id);
				db.addPreparedBatch();
				db.preparedDelete(sqldelmq_connectors);
				db.setString(1, broker_id);
				db.addPreparedBatch();
				//mq_mem_conf
				db.preparedDelete(sqldelMQ_MEM);
				db.setString(1, broker_id);
				db.addPreparedBatch();
				//mq_mirror_table
				db.preparedDelete(sqldelmq_mirror);
				db.setString(1, broker_id);
				db.addPreparedBatch();
				//查询服务器的证书id
				dbquery.preparedSelect(sql);
				dbquery.setString(1, broker_id);
				dbquery.executePrepared();
				int id_ts = 0;
				int id_ks = 0;
				if(dbquery.size()>0){
					id_ks = dbquery.getInt(0, "SSL_KS");
					id_ts = dbquery.getInt(0, "SSL_TS");
				}
				
				if(id_ks>0){
					String sqldelMQ_ssl_ks ="delete from mq_big_lob where LOB_ID=?";
					db.preparedDelete(sqldelMQ_ssl_ks);
					db.setInt(1, id_ks);
					db.addPreparedBatch();
				}
				
				if(id_ts>0){
					String sqldelMQ_ssl_ts ="delete from mq_big_lob where LOB_ID=?";
					db.preparedDelete(sqldelMQ_ssl_ts);
					db.setInt(1, id_ts);
					db.addPreparedBatch();
				}
				
				// Links in GROUP_USERS are removed through both user ids and group ids. These
				// deletes are queued before the users and groups themselves, because their
				// subqueries need those rows to still exist.
				db.preparedDelete(sqldelusergroup.toString());
				db.setString(1, broker_id);
				db.addPreparedBatch();
				
				db.preparedDelete(sqldelgroupuser.toString());
				db.setString(1, broker_id);
				db.addPreparedBatch();
				
				db.preparedDelete(sqldelpermisstion.toString());
				db.setString(1, broker_id);
				db.addPreparedBatch();
				
				db.preparedDelete(sqldeluser.toString());
				db.setString(1, broker_id);
				db.addPreparedBatch();
				
				db.preparedDelete(sqldelgroup.toString());
				db.setString(1, broker_id);
				db.addPreparedBatch();
				
				// Router and route node rows are matched by owner id together with the broker
				// owner type.
				db.preparedDelete(sqldelrouter.toString());
				db.setString(1, broker_id);
				db.setString(2, MQ_ROUTERSService.OWNER_MQ);
				db.addPreparedBatch();
				
				db.preparedDelete(sqlroutenode.toString());
				db.setString(1, broker_id);
				db.setString(2, MQ_ROUTERSService.OWNER_MQ);
				db.addPreparedBatch();
				
				// Real nodes are found through their virtual node ids, so this delete must run
				// before MQ_VIRTUAL_NODES is cleared.
				db.preparedDelete(sqldelRealNode.toString());
				db.setString(1, broker_id);
				db.addPreparedBatch();
				
				db.preparedDelete(sqldelVirtualNode.toString());
				db.setString(1, broker_id);
				db.addPreparedBatch();
				
				// The broker row is deleted last, after every row that refers to it, and then the
				// whole batch runs inside the transaction.
				db.preparedDelete(sqldelbroker);
				db.setString(1, broker_id);
				db.addPreparedBatch();
				db.executePreparedBatch();
				tm.commit();
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					tm.rollback();
					e.printStackTrace();
				} catch (RollbackException e1) {
					e1.printStackTrace();
				}
				throw new MQServiceException(e);
			}
		}else{
			return false;
		}
	}

	/**
	 * Takes a comma separated list of broker ids. For each id that loads and whose server test
	 * succeeds, one message line is appended; ids that fail either step are skipped. Null or empty
	 * input returns null, and no running broker gives an empty string.
	 */
	public String checkMQServerState(String broker_id){
		StringBuffer sb = new StringBuffer();
		if(broker_id==null||"".equals(broker_id)){
			return null;
		}
		String[] monitorIds = broker_id.split(",");
		Broker table = null;
		for(int i=0;i<monitorIds.length;i++){
			try {
				table = this.getBrokerByID(monitorIds[i]);
				MQHelperFactory.testMQServer(monitorIds[i]);
				// "\\n" in the literal puts the two characters backslash and n into the text, not
				// a line break.
				sb.append("MQ服务器[").append(table.getBROKER_NAME()).append("]为启动状态不能删除！\\n");
			} catch (Exception e) {
				continue;
			}
		}
		return sb.toString();
	}
	
	/**
	 * 检查MQ服务名是否可用
	 * true 已经存在
	 * false 可用
	 */
	public boolean checkMQserverName(String serverName){
		// Returns true when the name is already taken. A database error is printed and reported as
		// false.
		String sql = "select count(1) from mq_broker where BROKER_NAME = ?";
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect("mq", sql);
			pd.setString(1, serverName);
			pd.executePrepared();
			int count = pd.getInt(0, 0);
			if(count>0){
				return true;	
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 根据BROKER_NAME获取BROKER_ID
	 * 
	 * @param brokerName
	 * @return
	 * @throws MQServiceException
	 */
	public String getBrokerId(String brokerName) throws MQServiceException
	{
		// Resolves a name to its id as a string. When no row matches, it throws an
		// MQServiceException naming the broker.
		StringBuffer sql = new StringBuffer().append("select BROKER_ID from MQ_BROKER ")
				.append("where BROKER_NAME=?");
		String brokerId = null;
		
		PreparedDBUtil db = new PreparedDBUtil();
		try {
			db.preparedSelect("mq", sql.toString());
			db.setString(1, brokerName);
			db.executePrepared();
			if(db.size()>0) brokerId = db.getString(0,"BROKER_ID");
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MQServiceException(e);
		}
		
		if(brokerId == null) throw new MQServiceException("BROKER_NAME["+brokerName+"] not exits");
		
		return brokerId;
	}

	public List<MQ_VIRTUAL_NODES> getAllMQ_VIRTUAL_NODES(String brokerId){
		// Returns the broker's virtual node rows, or null when the query fails.
		String sql = "select * from MQ_VIRTUAL_NODES where broker_id = ?";
		PreparedDBUtil db = new PreparedDBUtil();
		try {
			db.preparedSelect("mq", sql);
			db.setString(1, brokerId);
			return db.executePreparedForList(MQ_VIRTUAL_NODES.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<MQ_REAL_NODES> getVirtualAllMQ_REAL_NODES(int virtualNaodeId){
		// Returns the real nodes under one virtual node, or null when the query fails.
		String sql = "select * from MQ_REAL_NODES where VIRTUAL_NODEID = ?";
		PreparedDBUtil db = new PreparedDBUtil();
		try {
			db.preparedSelect("mq", sql);
			db.setInt(1, virtualNaodeId);
			return db.executePreparedForList(MQ_REAL_NODES.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据MQService名称进行重新设置，删除数据目录并清空持久化的消息
	 * @param brokerName
	 * @return
	 * @throws MQServiceException
	 */
	public boolean resetMQServiceName(String brokerName) throws MQServiceException{
		// The name is resolved first, so an unknown name throws before anything is deleted.
		return resetMQService(getBrokerId(brokerName));
	}
	
	/**
	 * 根据MQService ID进行重新设置，删除数据目录并清空持久化的消息
	 * @param brokerId
	 * @return
	 * @throws MQServiceException
	 */
	public boolean resetMQService(String brokerId) throws MQServiceException{
		// Deletes the broker's data directory. For database persistence, it then truncates
		// activemq_msgs and activemq_acks in the pool whose JNDI name is the broker's
		// PA_DATASOURCE. In server client mode, it also clears the "kettle" tables. Returns true
		// once it reaches the end, even if some truncates failed and were only printed.
		Broker broker = this.getBrokerByID(brokerId);
		String filePath = broker.getDATADIRECTORY();
		// Backslashes are turned into slashes before FileUtil deletes the directory.
		filePath = filePath.replace('\\', '/');
		FileUtil.deleteFile(filePath);
		if(broker.getPERSISTENT_TYPE()==MQHelper.DB_PERSISTENT_TYPE){//0数据库持久化方式,则再清除数据库表中消息
			DBUtil db = new DBUtil();
			String dbName = SQLManager.getInstance().getPoolByJNDIName(broker.getPA_DATASOURCE()).getDBName();
			/**
			 * 如果启用数据库持久存储信息，则需要按照系统配置的信息清理队列表
			 */
			if(dbName!=null && !"".equals(dbName)){
				try{
					// Only a failure of the exist check itself is rethrown. Truncate errors are
					// caught inside and printed.
					if(DBUtil.exist(dbName)){
						CallableDBUtil callableDBUtil = new CallableDBUtil();
						try {
							callableDBUtil.preparedUpdate(dbName, "truncate table activemq_msgs");
							callableDBUtil.executePrepared();
							callableDBUtil.preparedUpdate(dbName, "truncate table activemq_acks");
							callableDBUtil.executePrepared();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					throw new MQServiceException(e);
				}
			}
		}
		// The foreign key from mq_properties is disabled before the related tables are truncated
		// and enabled again afterwards. Each step has its own try block, so one failed step does
		// not stop the rest.
		if(use_server_client_mode &&DBUtil.exist("kettle")){
			CallableDBUtil callableDBUtil = new CallableDBUtil();
			
			try {
				try{
					callableDBUtil.preparedUpdate("kettle", DBUtil.getDBAdapter("kettle").disableFK("mq_properties","FK_TASK_PROPERTIES" ));
					callableDBUtil.executePrepared();
				}catch (Exception e){
					
				}
				try {
					callableDBUtil.preparedUpdate("kettle", "truncate table mq_hugemessage_schedule");
					callableDBUtil.executePrepared();
				}catch (Exception e){
					
				}
				
				try{
					callableDBUtil.preparedUpdate("kettle", "truncate table mq_segment_recv_cache");
					callableDBUtil.executePrepared();
				}catch (Exception e){
					
				}
				try{
				
					callableDBUtil.preparedUpdate("kettle", "truncate table mq_properties");
					callableDBUtil.executePrepared();
					
				}catch (Exception e){
					e.printStackTrace();
				}
				
				try{
				
					
					callableDBUtil.preparedUpdate("kettle",DBUtil.getDBAdapter("kettle").enableFK( "MQ_PROPERTIES","FK_TASK_PROPERTIES" ,"TASK_ID","MQ_HUGEMESSAGE_SCHEDULE",  "TASK_ID"));
					callableDBUtil.executePrepared();
				}catch (Exception e){
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		
		
		return true;
	}

	private SQLResult extracted(CallableDBUtil callableDBUtil) throws SQLException {
		return callableDBUtil.execute("truncate table activemq_msgs");
	}
	
	public String getLobName(String lobId){
		// Null or empty id returns null without a query. Otherwise it returns LOB_NAME of the
		// first matching row, or null when there is no row or the query fails.
		if(lobId == null || "".equals(lobId)) return null;
		String sql = "select LOB_NAME from mq_big_lob where LOB_ID=?";
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect("mq", sql);
			pd.setString(1, lobId);
			pd.executePrepared();
			if(pd.size() > 0) return pd.getString(0, 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Prints the LocalBean of every broker configured for this machine's LAN addresses, as found
	 * by getLocalBeans.
	 */
	public static void main(String[] args) {
		BrokerServerService service = new BrokerServerService();
		try {
			List<LocalBean> localBeans = service.getLocalBeans();
			for (LocalBean localBean : localBeans) {
				System.out.println(localBean);
			}
		} catch (MQServiceException e) {
			e.printStackTrace();
		}
	}
}
