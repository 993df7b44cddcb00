/*
 * Holds the settings a JMS client needs: broker URL, credentials, key and trust store details,
 * pooling, connection parameter maps, and per-destination persistence, time-to-live and client ID.
 * The constructors only record the broker URL, node name and the node and factory beans. init()
 * must run afterwards to read SSL material, the four parameter maps and the credentials from the
 * factory bean, and message settings from the node bean. Subclasses may fill the same protected
 * fields from other sources. CMCJMSConnectionFactory reads the getters to build a connection
 * factory, and JMXBrokerFacade uses the node name, URL and user as its cache key.
 */
package org.apache.activemq.web;

import com.meltano.mq.CAInfo;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.client.ClientService;
import com.meltano.mq.client.Client_CAService;
import com.meltano.mq.client.bean.MQNode;
import com.meltano.mq.client.bean.MQNodeFactory;

import java.util.HashMap;
import java.util.Map;

import org.frameworkset.mq.AMQConnectionFactory;
import org.frameworkset.mq.JMSConnectionFactory;
import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.assemble.Pro;
import org.frameworkset.spi.assemble.ProMap;
import org.frameworkset.util.ParamsHandler;

public class BaseClientHelper {

	/**
	 * The key and trust store paths and passwords are set only by init when the factory bean
	 * enables SSL, or by a subclass.
	 */
	protected String keyStore; // 安全证书
	protected String keyStorePassword;
	protected String trustStore;
	protected String trustPassword;
	protected String user;
	protected String ip;
	protected String port;
	protected String brokerName;
	/**
	 * Starts true; init replaces it with the "useConnectionPool" entry of the connection
	 * parameters when that entry is present.
	 */
	protected boolean usePool = true; // 连接池
	protected String nodename = null; // 连接属性名称
	protected boolean usetransaction = false; // 是否使用事务

	/**
	 * Read and written only through its accessors in this class.
	 */
	protected boolean USE_AUTH_ = false;

	protected CAInfo info = null;
	public static final int USE_FAILOVER = 1;
	// 目标地址类型：队列、主题、路由
	public static final int TYPE_QUEUE = 0;
	/**
	 * init compares the node's destination type against this value to decide whether the client ID
	 * gets a unique prefix.
	 */
	public static final int TYPE_TOPIC = 1;
	public static final int TYPE_ROUTER = 2;
	// 目标地址名称
	protected String destination = null;
	// 是否使用安全
	protected boolean useSSL = false;

	// 消息相关属性定义
	// 是否持久化消息
	public boolean persistent = false;
	// 过期时间
	protected long timeToLive = 100000;

	protected String password;

	protected String brokerurl;

	/**
	 * Must be set before init for the topic prefix to be applied, because init only prefixes a
	 * value that is already non-null.
	 */
	protected String clientID;

	private MQNode mqNode; // mq目标地址属性
	private MQNodeFactory mqNodeFactory; // mq工厂属性
	/**
	 * Keyed by the four AMQConnectionFactory parameter-group names; it stays null until init
	 * builds it, and getParams hands it to the connection factory.
	 */
	private Map<String, ProMap> params;

	/**
	 * Requires a non-null mqNodeFactory, which the no-argument and URL/name constructors leave
	 * unset. Calling init twice on a topic node prefixes the client ID twice.
	 */
	public void init() throws MQServiceException {
		int USE_SSL = mqNodeFactory.getUse_ssl();
		if (USE_SSL == 1) { // 启用安全证书
			useSSL = true;
			info = new CAInfo();
			new Client_CAService();
			// The CA id is parsed as an int before the lookup, so a non-numeric id fails here with
			// NumberFormatException.
			int CA_ID = Integer.parseInt(mqNodeFactory.getCa_id());
			info = Client_CAService.getClientCA(CA_ID + "");
			keyStore = info.getKs_file();
			trustStore = info.getTs_file();
			keyStorePassword = info.getKs_password();
			trustPassword = info.getTs_password();
		}
		// Each of the four lookups uses the factory id as the node key and "amq.connection.params"
		// as the map name, and differs only in the parameter group.
		ParamsHandler handler = (ParamsHandler) BaseSPIManager
				.getBeanObject("cmc.paramshandler");
		ProMap<String, Pro> paramsConfMap = handler
				.getNodeParamsWithProMapName(AMQConnectionFactory.connection_params, String.valueOf(mqNodeFactory.getNode_factory_id()), "amq.connection.params");
		ProMap<String, Pro> prefetchPolicyConfMap = handler
		.getNodeParamsWithProMapName(AMQConnectionFactory.connection_params_prefetchPolicy, String.valueOf(mqNodeFactory.getNode_factory_id()), "amq.connection.params");
		ProMap<String, Pro> redirectConfMap = handler
		.getNodeParamsWithProMapName(AMQConnectionFactory.connection_params_redirectPolicy, String.valueOf(mqNodeFactory.getNode_factory_id()), "amq.connection.params");
		ProMap<String, Pro> reconnectfMap = handler
		.getNodeParamsWithProMapName(AMQConnectionFactory.connection_params_reconnectPolicy, String.valueOf(mqNodeFactory.getNode_factory_id()), "amq.connection.params");
		params = new HashMap<String, ProMap>();
		params.put(AMQConnectionFactory.connection_params, paramsConfMap);
		params.put(AMQConnectionFactory.connection_params_prefetchPolicy, prefetchPolicyConfMap);
		params.put(AMQConnectionFactory.connection_params_redirectPolicy, redirectConfMap);
		params.put(AMQConnectionFactory.connection_params_reconnectPolicy, reconnectfMap);
		// The current field value is passed as the default, so a missing key keeps true.
		usePool = paramsConfMap.getBoolean("useConnectionPool", usePool);
		// 获取工厂信息的连接串
		brokerurl = mqNodeFactory.getServer_url();
		password = mqNodeFactory.getUser_password();
		user = mqNodeFactory.getUser_name();

		// 存在目标地址属性时读取消息相关属性
		if (mqNode != null) {
			// Only the value 1 means persistent; any other value gives false.
			persistent = mqNode.getIspersistent() == 1 ? true : false;
			destination = mqNode.getDestination();
			timeToLive = 100000;
			try {
				// Expiration is stored in seconds and converted to milliseconds, so "30" gives
				// 30000. If parsing fails, including on null, the 100000 set just before remains.
				timeToLive = Long.parseLong(mqNode.getExpiration()) * 1000;
			} catch (Exception e) {

			}

			// 目标类型为1时为clientID加上唯一前缀
			if (mqNode.getDest_type() == TYPE_TOPIC
					&& clientID != null) {
				clientID = ClientService.buildUniqClientID() + clientID;
			}
		}
	}

	public String getNodename() {
		return nodename;
	}

	public void setTransaction(boolean usetransaction) {
		this.usetransaction = usetransaction;
	}

	public boolean usetransaction() {
		return usetransaction;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getDestination() {
		return destination;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	/**
	 * Leaves mqNodeFactory null, so init cannot be used; ClientHelper fills the fields from the
	 * request instead.
	 */
	public BaseClientHelper() {
	}

	public BaseClientHelper(String brokerURL, String name) {
		this.brokerurl = brokerURL;
		this.nodename = name;
	}

	/**
	 * mqNode mq目标地址属性 mqNodeFactory mq工厂属性
	 */
	public BaseClientHelper(MQNode mqNode, MQNodeFactory mqNodeFactory) {
		// Both beans must be non-null, since their getters are called here.
		this.brokerurl = mqNodeFactory.getServer_url();
		this.nodename = mqNode.getNode_name();
		this.mqNode = mqNode;
		this.mqNodeFactory = mqNodeFactory;
	}

	/**
	 * Without a node bean, init skips the message settings, and getDestinationType and getPriority
	 * cannot be used.
	 */
	public BaseClientHelper(MQNodeFactory mqNodeFactory) {
		this.brokerurl = mqNodeFactory.getServer_url();
		this.mqNodeFactory = mqNodeFactory;
	}

	/**
	 * @return the keyStore
	 */
	public String getKeyStore() {
		return keyStore;
	}

	/**
	 * @return the keyStorePassword
	 */
	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	/**
	 * @return the trustStore
	 */
	public String getTrustStore() {
		return trustStore;
	}

	/**
	 * @return the trustPassword
	 */
	public String getTrustPassword() {
		return trustPassword;
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @return the brokerName
	 */
	public String getBrokerName() {
		return brokerName;
	}

	/**
	 * The helper is never initialised from a request, so every value in the printed query string
	 * is "null".
	 */
	public static void main(String args[]) {
		ClientHelper client = new ClientHelper();
		System.out.println(client.urlParam());
	}

	/**
	 * Requires the node bean from the two-argument constructor.
	 */
	public int getDestinationType() {
		return this.mqNode.getDest_type();
	}

	public boolean usePool() {
		return usePool;
	}

	/**
	 * @return the useSSL
	 */
	public boolean useSSL() {
		return useSSL;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getBrokerurl() {
		return brokerurl;
	}

	/**
	 * @return the ispersistent
	 */
	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return this.mqNode.getPriority();
	}

	/**
	 * @return the timeToLive
	 */
	public long getTimeToLive() {
		return timeToLive;
	}

	public boolean isUSE_AUTH_() {
		return USE_AUTH_;
	}

	public void setUSE_AUTH_(boolean use_auth_) {
		USE_AUTH_ = use_auth_;
	}
	public Map<String, ProMap>  getParams(){
 
			return params; 
	}
	
	/**
	 * Without a factory bean this falls back to the CMQ provider constant. CMCJMSConnectionFactory
	 * compares the result against the MQNodeFactory constants.
	 */
	public String getJMSProvider(){
		if(mqNodeFactory == null)
			return JMSConnectionFactory.JMSProvider_CMQ;
		else
			return mqNodeFactory.getFactory_type();
	}
}
