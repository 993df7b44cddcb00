package com.meltano.mq.rpc;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.MQGroup;
import com.meltano.mq.broker.MQUsers;
import com.meltano.mq.broker.MQ_CONNECTORS;
import com.meltano.mq.broker.MQ_MEM_CONF;
import com.meltano.mq.broker.MQ_MIRROR_TABLE;
import com.meltano.mq.broker.MQ_PERMISSIONS;
import com.meltano.mq.broker.MQ_ROUTERS;
import com.meltano.mq.broker.bean.MQ_REAL_NODES;
import com.meltano.mq.broker.bean.MQ_VIRTUAL_NODES;
import com.frameworkset.util.ListInfo;

import java.util.List;
import java.util.Map;

/**
 * Management operations for brokers and the records tied to them, grouped by record type. Most
 * paged lookups come in pairs: one taking an offset and page size plus a filter, one taking the
 * filter alone.
 */
public interface BrokerManagerInf extends StatisticServiceInf {

	public abstract void test();

	// *****************************URL设置********************************
	public abstract List getIps();

	// *****************************BROKER********************************
	public abstract ListInfo getBrokers(long offset,
			int maxPagesize);

	public abstract ListInfo getBrokers();

	public abstract List<MQ_CONNECTORS> getMQ_CONNECTORS(String id);

	public abstract String checkMQServerState(String brokerId);

	/**
	 * Takes an array so one call can remove several brokers. A failure can come back either as
	 * false or as MQServiceException.
	 */
	public abstract boolean deleteMQServer(String[] brokerIds)
			throws MQServiceException;

	public abstract boolean checkMQserverName(String MQServerName);

	/**
	 * Add operations return an int, while modify and delete operations return a boolean.
	 */
	public abstract int addMQServer(Broker broker) throws MQServiceException;

	public abstract boolean modifyMQServer(Broker broker)
			throws MQServiceException;

	public abstract List<String> getAllPoolNames();

	/**
	 * paramshandler, propertyMapName, nodeId and params_type are all Strings, so only argument
	 * order tells them apart.
	 * Parameters travel as name to value, here and in insertConParams: bboss's ProMap and Pro
	 * can't be serialized over RPC.
	 */
	public abstract Map<String, String> getNodeParamsWithProMapName(
			 String paramshandler, String propertyMapName, String nodeId,
			String params_type);

	/**
	 * Declares MQServiceException, so saving the parameter list can fail with a checked error
	 * rather than only returning false. NODE_ID is an int while paramsType is a String.
	 */
	public abstract boolean insertConParams(String paramshandler, int NODE_ID,
			Map<String, String> params, String paramsType) throws MQServiceException;

	// *******************************************MQ_MIRROR_TABLE****************************************

	public abstract ListInfo getMQ_MIRROR_TABLE(int offset,
			int maxPagesize, int BROKER_ID);

	public abstract ListInfo getMQ_MIRROR_TABLE(int BROKER_ID);

	/**
	 * The name checks in this interface declare the broad Exception, so every caller must catch or
	 * rethrow any checked exception, not only MQServiceException.
	 */
	public abstract boolean checkMirrorName(String mirrorName,
			String brokerid) throws Exception;

	public abstract int addMirror(MQ_MIRROR_TABLE mq_MIRROR_TABLE)
			throws MQServiceException;

	public abstract boolean modifyMirror(MQ_MIRROR_TABLE mq_MIRROR_TABLE)
			throws MQServiceException;

	public abstract MQ_MIRROR_TABLE getMQ_MIRROR_TABLEById(String id);

	public abstract boolean delMQ_MIRROR_TABLE(String id)
			throws MQServiceException;

	// *******************************************MQ_MEM_CONF****************************************

	public abstract ListInfo getMQ_MEM_CONF(int offset,
			int maxPagesize, int BROKER_ID);

	public abstract ListInfo getMQ_MEM_CONF(int BROKER_ID);

	public abstract boolean checkMqMenName(String name, String BROKER_ID,
			int type) throws Exception;

	public abstract int addMQ_MEM_CONF(MQ_MEM_CONF mem)
			throws MQServiceException;

	public abstract boolean modifyMQ_MEM_CONF(MQ_MEM_CONF mem)
			throws MQServiceException;

	public abstract MQ_MEM_CONF getMQ_MEM_CONFById(String id);

	/**
	 * Unlike the add and modify for this record type, this delete declares no checked exception. A
	 * failure can only surface as false or as an unchecked exception.
	 */
	public abstract boolean delMQ_MEM_CONF(String id);

	// *******************************************MQ_CONNECTORS****************************************
	public abstract 	ListInfo getMQ_CONNECTORS(int offset,
			int maxPagesize, int BROKER_ID);

	public abstract 	ListInfo getMQ_CONNECTORS(int BROKER_ID);

	public abstract boolean checkMQ_CONNECTORSName(String name, String BROKER_ID)
			throws Exception;
	
	/**
	 * The connector add, modify and delete methods declare no checked exception, unlike the mirror
	 * methods.
	 */
	public abstract int addMQ_CONNECTORS(MQ_CONNECTORS connectors);

	public abstract boolean modifyMQ_CONNECTORS(MQ_CONNECTORS connectors);

	public abstract MQ_CONNECTORS getMQ_CONNECTORSById(String id);

	public abstract boolean delMQ_CONNECTORS(String id);

	// *******************************************MQUSERS****************************************
	public abstract ListInfo getMQUsers(int offset,
			int maxPagesize, int BROKER_ID);

	public abstract ListInfo getMQUsers(int BROKER_ID);

	public abstract boolean checkMQUsersName(MQUsers userBean)
			throws Exception;
	
	/**
	 * User add, modify and delete declare no checked exception either.
	 */
	public abstract int addMQUsers(MQUsers userBean);

	public abstract boolean modifyMQUsers(MQUsers userBean);

	public abstract MQUsers getMQUsersById(String id);

	public abstract boolean delMQUsers(String userId);
	
	public abstract String getUserNames(String userId);

	public abstract List getAllGroup(String brokerId);

	/**
	 * 获取已存在的组
	 * @param userId
	 * @return
	 */
	public abstract List getExistGroup(String userId);

	/**
	 * Group ids arrive as an array so several memberships change in one call. The matching delete
	 * and addGroupUsers take arrays the same way.
	 */
	public abstract boolean addUserGroups(String userId, String[] groupIds)
			throws MQServiceException;

	public abstract boolean delUserGroups(String userId, String[] groupIds)
			throws MQServiceException;

	/**
	 * Two overloads: the filter map alone, or the map plus a select range.
	 */
	public abstract ListInfo getUserPermisstions(Map map);

	public abstract ListInfo getUserPermisstions(Map map,
			int offset, int maxPagesize);

	
	public abstract boolean checkGroupNameSame(String groupName, String brokerId);
	
	// *******************************************MQGroup****************************************
	public abstract int addMQGroup(MQGroup mqGroup) throws MQServiceException;

	public abstract 	MQGroup getMQGroupById(String id);

	public abstract boolean modifyGroup(MQGroup mqGroup)
			throws MQServiceException;

	// *******************************************GROUP****************************************
	public abstract boolean deleteGroup(String groupId, String BROKER_ID)
			throws MQServiceException;

	public abstract 	List getAllUser(String brokerId);

	public abstract List getExistUser(String groupId);

	public abstract boolean addGroupUsers(String groupId, String[] userIds)
			throws MQServiceException;

	public abstract String getGroupNames(String groupId);

	public abstract boolean delGroupUsers(String groupId, String[] userIds)
			throws MQServiceException;

	public abstract ListInfo getGroupPermisstions(Map map);

	public abstract ListInfo getGroupPermisstions(Map map,
			int offset, int maxPagesize);

	//*******************************************MQ_PERMISSIONS****************************************
	/**
	 * 检查是否存在权限
	 * @param mq_PERMISSIONS
	 * @return
	 */
	public abstract boolean checkMQ_PERMISSIONS(MQ_PERMISSIONS mq_PERMISSIONS);

	/**
	 * 增加权限
	 * @param mq_PERMISSIONS
	 * @return
	 * @throws MQServiceException
	 */
	public abstract boolean addMQ_PERMISSIONS(MQ_PERMISSIONS mq_PERMISSIONS) throws MQServiceException;
	
	/**
	 * Here the broker id is the only filter. The overload below adds a select range.
	 */
	public abstract 	ListInfo getMQGroup(String brokerId);

	public abstract ListInfo getMQGroup(String brokerId,
			int offset, int maxPagesize);
	
	/**
	 * 删除权限
	 * @param mq_permissionsList 权限列表
	 * @return
	 * @throws MQServiceException
	 */
	public abstract boolean delMQ_PERMISSIONS(List<MQ_PERMISSIONS> mq_permissionsList) throws MQServiceException;

	
	// *******************************************MQ_ROUTERS****************************************
	/**
	 * 获取路由
	 * @param offset
	 * @param maxPagesize
	 * @param broker_id
	 * @param ownerType
	 * @return
	 */
	public abstract ListInfo getMqRouter(int offset,
			int maxPagesize, int broker_id, String ownerType);

	public abstract ListInfo getMqRouter(int broker_id,
			String ownerType);

	public abstract boolean checkMqRouterSameName(String name, String brokerId, String type);

	public abstract int addMqRouter(MQ_ROUTERS mq_routers) throws MQServiceException;

	public abstract MQ_ROUTERS getMQ_ROUTERSById(String id);

	public abstract boolean modifyMQ_ROUTERS(MQ_ROUTERS mq_routers) throws MQServiceException;

	/**
	 * Router delete declares no checked exception, while router add and modify declare
	 * MQServiceException.
	 */
	public abstract boolean deleteMQ_ROUTERS(String id);

	/**
	 * Receives the whole router list, so every router whose order changes must be passed in the
	 * same call.
	 */
	public abstract boolean updateMQ_ROUTERSOrder(List<MQ_ROUTERS> list);

	// *******************************************MQ_VIRTUAL_NODES****************************************
	/**
	 * 分页获取记录列表
	 * @param map
	 * @return
	 */
	public abstract 	ListInfo getMQ_VIRTUAL_NODESList(final Map<String, Object> map);

	/**
	 * 获取记录列表
	 * @param offset
	 * @param maxPagesize
	 * @param map
	 * @return
	 */
	public abstract 	ListInfo getMQ_VIRTUAL_NODESList(int offset,
			int maxPagesize, final Map<String, Object> map, boolean isFY);

	/**
	 * 增加记录
	 * @param mq_virtual_nodes
	 * @return
	 * @throws MQServiceException
	 */
	public abstract String addVirtualNode(MQ_VIRTUAL_NODES mq_virtual_nodes) throws MQServiceException;

	/**
	 * 获取记录
	 * @param nodeId
	 * @return
	 */
	public abstract 	MQ_VIRTUAL_NODES getMQ_VIRTUAL_NODESById(String nodeId);

	/**
	 * 校验记录是否存在
	 * @param mq_virtual_nodes
	 * @return
	 */
	public abstract boolean checkVirtualNode(MQ_VIRTUAL_NODES mq_virtual_nodes);

	/**
	 * 更新记录
	 * @param mq_virtual_nodes
	 * @return
	 * @throws MQServiceException
	 */
	public abstract boolean upVirtualNode(MQ_VIRTUAL_NODES mq_virtual_nodes) throws MQServiceException;

	/**
	 * 删除记录
	 * @param nodeIds
	 * @return
	 * @throws MQServiceException
	 */
	public abstract boolean delVirtualNode(String[] nodeIds) throws MQServiceException;

	

	// *******************************************MQ_REAL_NODES****************************************
	/**
	 * 获取分页列表
	 * @param map
	 * @return
	 */
	public abstract 	ListInfo getMQ_REAL_NODESList(final Map<String, Object> map);

	/**
	 * 获取列表
	 * @param offset
	 * @param maxPagesize
	 * @param map
	 * @return
	 */
	public abstract 	ListInfo getMQ_REAL_NODESList(int offset,
			int maxPagesize, final Map<String, Object> map, boolean isFY);


	/**
	 * 增加实例节点
	 * @param mq_real_nodes
	 * @return
	 * @throws MQServiceException
	 */
	public abstract boolean addRealNode(MQ_REAL_NODES mq_real_nodes) throws MQServiceException;

	/**
	 * 删除实例节点
	 * @param node_Ids
	 * @return
	 * @throws MQServiceException
	 */
	public abstract boolean delRealNode(String[] node_Ids) throws MQServiceException;

	/**
	 * 根据id获取实例节点
	 * @param id
	 * @return
	 */
	public abstract 	MQ_REAL_NODES getRealNodeById(String id);

	/**
	 * 校验实例节点是否存在
	 * @param mq_real_nodes
	 * @return
	 */
	public abstract boolean checkRealNode(MQ_REAL_NODES mq_real_nodes);

	/**
	 * 更新实例节点
	 * @param mq_real_nodes
	 * @return
	 * @throws MQServiceException
	 */
	public abstract boolean upRealNode(MQ_REAL_NODES mq_real_nodes) throws MQServiceException;

	public abstract String getCAServerTemppath();

	// *******************************************Others****************************************
	public abstract boolean modifyNodeWithKSandTS(Broker broker, int ks, int ts,
			String ksflag, String tsflag, String LOB_NAME_KS, String LOB_NAME_TS)
			throws MQServiceException;

	/**
	 * 获取数据库连接配置文件名称，格式：数据库类型_连接池名称.properties
	 */
	public abstract String getLobName(String lobId);




}
