/*
 * Implements BrokerManagerInf as a thin facade over the broker-side services. Most methods create
 * a new service object per call (BrokerServerService, MQ_MIRROR_TABLEService, MQUsersService,
 * MQ_CONNECTORSService, MQ_MEM_CONFService, MQGroupService, MQ_ROUTERSService), or call static
 * methods on VIRTUAL_NODEService and REAL_NODEService, and forward their arguments unchanged. The
 * class keeps no instance fields, only a static logger, so its methods can be called in any order.
 * Error handling differs by method: some broker queries swallow every exception and return null or
 * false, the broker write methods log and rethrow as MQServiceException, and most others let the
 * service's result and exceptions through as they are. Two methods convert between plain string
 * maps and the parameter handler's Pro objects.
 */
package com.meltano.mq.rpc;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.MQUtil;
import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.BrokerServerService;
import com.meltano.mq.broker.MQGroup;
import com.meltano.mq.broker.MQGroupService;
import com.meltano.mq.broker.MQUsers;
import com.meltano.mq.broker.MQUsersService;
import com.meltano.mq.broker.MQ_CONNECTORS;
import com.meltano.mq.broker.MQ_CONNECTORSService;
import com.meltano.mq.broker.MQ_MEM_CONF;
import com.meltano.mq.broker.MQ_MEM_CONFService;
import com.meltano.mq.broker.MQ_MIRROR_TABLE;
import com.meltano.mq.broker.MQ_MIRROR_TABLEService;
import com.meltano.mq.broker.MQ_PERMISSIONS;
import com.meltano.mq.broker.MQ_ROUTERS;
import com.meltano.mq.broker.MQ_ROUTERSService;
import com.meltano.mq.broker.REAL_NODEService;
import com.meltano.mq.broker.VIRTUAL_NODEService;
import com.meltano.mq.broker.bean.MQ_REAL_NODES;
import com.meltano.mq.broker.bean.MQ_VIRTUAL_NODES;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.assemble.Pro;
import org.frameworkset.util.ParamsHandler;

public class BrokerManagerImpl implements BrokerManagerInf{
	/**
	 * Failures that methods below swallow are recorded here at info or debug level only, so their
	 * callers see just a null or false result.
	 */
	private static final Log LOG = LogFactory.getLog(BrokerManagerImpl.class);
	/**
	 * Narrows the long offset with an int cast, so an offset beyond the int range wraps; for
	 * example, 2147483648L becomes -2147483648. Any exception, checked or unchecked, is logged at
	 * info and turns into null, so callers must check for null and not expect an empty ListInfo.
	 */
	public ListInfo getBrokers(long offset, int maxPagesize){
		try{
			BrokerServerService nds = new BrokerServerService();
			return nds.getBrokers((int)offset,maxPagesize);
		}catch(Exception e){
			LOG.info(e);
			return null;
		}
	}
	
	/**
	 * Unpaged variant; it follows the same rule of null on any exception as the paged one.
	 */
	public ListInfo getBrokers(){
		try{
			BrokerServerService nds = new BrokerServerService();
			return nds.getBrokers();
		}catch(Exception e){
			LOG.info(e);
			return null;
		}
	}
	
	/**
	 * A null from the lookup also ends in false, through the NullPointerException that calling
	 * test() on it raises; the cause of every false is logged only at debug.
	 */
	public boolean testRpcConn(String rpcaddr) {
		try{
			// A local service id or a remote address; a failed lookup or a failing test() ends in
			// false.
			StatisticServiceInf rpcinf = MQUtil.getRPCService(rpcaddr, StatisticServiceInf.class);
			rpcinf.test();
			return true;
		}catch(Exception e){
			LOG.debug(e);
			return false;
		}
	}

	public List getIps() {
		// No catch here: whatever MQUtil.getIps throws reaches the caller.
		return  MQUtil.getIps();
	}

	 
	public void test() {
		 
		
	}
	
	/**
	 * Only MQServiceException is caught, and it is printed to stderr, not sent to LOG, before null
	 * is returned; unchecked exceptions are not caught and reach the caller.
	 */
	public List<MQ_CONNECTORS> getMQ_CONNECTORS(String brokerId){
		BrokerServerService service = new BrokerServerService();
		try {
			List<MQ_CONNECTORS> mqcons = service.getMQ_CONNECTORS(brokerId);
			service = null; 
			return mqcons;
		} catch (MQServiceException e) {
			e.printStackTrace();
			return null;
		}finally{
			service = null;
		}
	}
	
	/**
	 * Any exception gives null, so a null result covers both a failure here and any null the
	 * service itself returns.
	 */
	public String  checkMQServerState(String broker_id){
		BrokerServerService mnd = new BrokerServerService();
		try{
			return mnd.checkMQServerState(broker_id);
		}catch(Exception e){
			LOG.debug(e);
			return null;
		}finally{
			mnd = null;
		}
	}
	
	/**
	 * MQServiceException is logged at debug and rethrown as it is; any other exception, including
	 * unchecked ones, is logged and wrapped in a new MQServiceException. The id array is passed to
	 * deleteNode untouched, so a null or empty array is handled there.
	 */
	public boolean deleteMQServer(String[] broker_id) throws MQServiceException{
		BrokerServerService mnd = new BrokerServerService();
		try{
			return mnd.deleteNode(broker_id);
		}catch(MQServiceException e){
			LOG.debug(e);
			throw e;
		}catch(Exception e){
			LOG.debug(e);
			throw new MQServiceException(e);
		}finally{
			mnd = null;
		}
	}
	
	/**
	 * Only MQServiceException is caught, and the caller receives a new MQServiceException built
	 * from it, not the original object. Unchecked exceptions are not caught and reach the caller
	 * unwrapped.
	 */
	public int addMQServer(Broker mn) throws MQServiceException{
		try{
			return new BrokerServerService().addNode(mn);
		}catch(MQServiceException e){
			LOG.debug(e);
			throw new MQServiceException(e);
		}
	}
	public boolean checkMQserverName(String serverName) {
		// No catch: both the answer and any exception come straight from the service.
		return new BrokerServerService().checkMQserverName(serverName);
	}
	/**
	 * Uses the same wrapping as addMQServer; the local is cleared in finally whether the call
	 * succeeds or throws.
	 */
	public boolean modifyMQServer(Broker mn)throws MQServiceException{
		BrokerServerService mnd = new BrokerServerService();
		try{
			return mnd.modifyNode(mn);
		}catch(MQServiceException e){
			LOG.debug(e);
			throw new MQServiceException(e);
		}finally{
			mnd = null;
		}
	}
	
	

	/**
	 * Runs the connector lookup for broker id "1" and discards the list; a failure there is only
	 * printed to stderr by that method.
	 */
	public static void main(String[] args) {
		BrokerManagerImpl broker = new BrokerManagerImpl();
		broker.getMQ_CONNECTORS("1");
		
		
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#addMirror(com.meltano.mq.broker.MQ_MIRROR_TABLE)
	 */
	public int addMirror(MQ_MIRROR_TABLE mn) {
		// From here on most methods are one-line pass-throughs: a new service per call, arguments
		// forwarded unchanged and no catch, so the return value and any exception come straight
		// from the service.
		MQ_MIRROR_TABLEService service = new MQ_MIRROR_TABLEService();
		return service.addNode(mn);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#checkMirrorName(java.lang.String, java.lang.String)
	 */
	public boolean checkMirrorName(String mirrorName,String BROKER_ID) throws Exception{
		// Declared as throws Exception, so any checked exception from the service reaches the
		// caller. The broker id is a String here, while the mirror listing methods below take an
		// int.
		MQ_MIRROR_TABLEService service = new MQ_MIRROR_TABLEService();
		return service.checkMirrorName(mirrorName,BROKER_ID);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQ_MIRROR_TABLE(int, int, int)
	 */
	public ListInfo getMQ_MIRROR_TABLE(int offset, int maxPagesize,
			int BROKER_ID) {
		// offset and maxPagesize are forwarded without bounds checks, and no narrowing cast is
		// applied, unlike getBrokers(long, int).
		MQ_MIRROR_TABLEService service = new MQ_MIRROR_TABLEService();
		return service.getMQ_MIRROR_TABLE(offset, maxPagesize, BROKER_ID);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQ_MIRROR_TABLE(int)
	 */
	public ListInfo getMQ_MIRROR_TABLE(int BROKER_ID) {
		// Unpaged counterpart of the listing above, scoped by the same int broker id.
		MQ_MIRROR_TABLEService service = new MQ_MIRROR_TABLEService();
		return service.getMQ_MIRROR_TABLE(BROKER_ID);
	}

	
		/**
		 * Looks up the ParamsHandler by name on every call and asks it for the node's parameters
		 * under the given property map name and parameter type. Each Pro is then reduced to its
		 * string value in a new HashMap, so changing the result does not touch the handler. If the
		 * handler returns a null map, or an entry's Pro is null, this loop throws
		 * NullPointerException.
		 */
		public Map<String, String> getNodeParamsWithProMapName(String paramshandler,String propertyMapName, String nodeId, String params_type) {
			ParamsHandler handler = ParamsHandler.getParamsHandler(paramshandler);
			Map<String, String> values = new HashMap<String, String>();
			// Each entry keeps its key; for example, a Pro named "port" whose getString() gives
			// "61616" becomes port=61616.
			for (Map.Entry<String, Pro> param : handler.getNodeParamsWithProMapName( propertyMapName, nodeId,params_type).entrySet())
				values.put(param.getKey(), param.getValue().getString());
			return values;
		}

		public boolean insertConParams(String paramshandler,int NODE_ID,
				Map<String, String> params, String paramsType) throws MQServiceException{
			// Same per-call lookup by name as getNodeParamsWithProMapName; the result of the
			// insert is returned as the handler gives it. No params means the defaults.
			ParamsHandler handler = ParamsHandler.getParamsHandler(paramshandler);
			// Stays null when params is null, while an empty map yields an empty list, so the
			// handler receives these two cases in different forms.
			List<Pro> pros = null;
			if (params != null) {
				pros = new ArrayList<Pro>();
				// One Pro per map entry, with the key as name and the value as value, in the map's
				// iteration order; for example, {timeout=30} gives a single Pro named timeout with
				// value "30".
				for (Map.Entry<String, String> param : params.entrySet()) {
					Pro pro = new Pro();
					pro.setName(param.getKey());
					pro.setValue(param.getValue());
					pros.add(pro);
				}
			}
			return handler.insertConParams( NODE_ID, pros, paramsType);
		}
	
	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#modifyMirror(com.meltano.mq.broker.MQ_MIRROR_TABLE)
	 */
	public boolean modifyMirror(MQ_MIRROR_TABLE mn) {
		MQ_MIRROR_TABLEService service = new MQ_MIRROR_TABLEService();
		// The boolean comes from modifyNode unchanged; nothing here checks that the mirror exists
		// first.
		return service.modifyNode(mn);
	}

	
	
	
	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#addMQUsers(com.meltano.mq.broker.MQUsers)
	 */
	public int addMQUsers(MQUsers bean) {
		MQUsersService service = new MQUsersService();
		// The int is whatever addNode reports; this class gives it no meaning of its own.
		return service.addNode(bean);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#addMQ_CONNECTORS(com.meltano.mq.broker.MQ_CONNECTORS)
	 */
	public int addMQ_CONNECTORS(MQ_CONNECTORS bean) {
		MQ_CONNECTORSService mnd = new MQ_CONNECTORSService();
		// Unlike addMQ_MEM_CONF below, this declares no checked exception.
		return mnd.addNode(bean);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#addMQ_MEM_CONF(com.meltano.mq.broker.MQ_MEM_CONF)
	 */
	public int addMQ_MEM_CONF(MQ_MEM_CONF bean)throws MQServiceException {
		MQ_MEM_CONFService mnd = new MQ_MEM_CONFService();
		// Declares MQServiceException, so callers must handle it, unlike the connector add above.
		return mnd.addNode(bean);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#checkMQUsersName(com.meltano.mq.broker.MQUsers)
	 */
	public boolean checkMQUsersName(MQUsers bean) throws Exception{
		MQUsersService service = new MQUsersService();
		// Takes the whole user bean, while the connector and memory name checks take a name and a
		// broker id; which fields are compared is decided by checkMQUser.
		return service.checkMQUser(bean);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#checkMQ_CONNECTORSName(java.lang.String, java.lang.String)
	 */
	public boolean checkMQ_CONNECTORSName(String name,String BROKER_ID) throws Exception {
		MQ_CONNECTORSService mnd = new MQ_CONNECTORSService();
		// The name comes first and the broker id second, in the same order checkConnectName takes
		// them.
		return mnd.checkConnectName(name, BROKER_ID);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#checkMqMenName(java.lang.String, java.lang.String, int)
	 */
	public boolean checkMqMenName(String name, String BROKER_ID, int type) throws Exception {
		MQ_MEM_CONFService mnd = new MQ_MEM_CONFService();
		// The extra int type is forwarded as it is; this class gives none of its values a meaning.
		return  mnd.checkMenName(name, BROKER_ID, type);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#delMQUsers(java.lang.String)
	 */
	public boolean delMQUsers(String id) {
		MQUsersService service = new MQUsersService();
		// Deletes by a single id string, while deleteMQServer, delVirtualNode and delRealNode take
		// arrays of ids.
		return service.deleteNode(id);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#delMQ_CONNECTORS(java.lang.String)
	 */
	public boolean delMQ_CONNECTORS(String id) {
		MQ_CONNECTORSService mnd = new MQ_CONNECTORSService();
		return mnd.deleteNode(id);
	    
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#delMQ_MEM_CONF(java.lang.String)
	 */
	public boolean delMQ_MEM_CONF(String id) {
		MQ_MEM_CONFService mnd = new MQ_MEM_CONFService();
		return mnd.deleteNode(id);
	}

	


	/**
	 * 删除镜像
	 */
	public boolean delMQ_MIRROR_TABLE(String mirrorId) throws MQServiceException{
		MQ_MIRROR_TABLEService service = new MQ_MIRROR_TABLEService();
		// Unlike the user and connector deletes above, this declares MQServiceException.
		return service.deleteNode(mirrorId);
	}



	/**
	 * <p></p>
	 *  @param offset
	 *  @param maxPagesize
	 *  @param BROKER_ID
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQUsers(int, int, int)
	 */
	public ListInfo getMQUsers(int offset, int maxPagesize, int BROKER_ID) {
	    MQUsersService service = new MQUsersService();
	    // Paged listing; offset and page size go to the service as given.
	    return service.getMQUsers(offset, maxPagesize, BROKER_ID);
	}



	/**
	 * <p></p>
	 *  @param BROKER_ID
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQUsers(int)
	 */
	public ListInfo getMQUsers(int BROKER_ID) {
	    MQUsersService service = new MQUsersService();
	    return service.getMQUsers(BROKER_ID);
	}



	/**
	 * <p></p>
	 *  @param id
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQUsersById(java.lang.String)
	 */
	public MQUsers getMQUsersById(String id) {
	    MQUsersService service = new MQUsersService();
	    // No null check on the id or on the result; what an unknown id yields is up to the
	    // service.
	    return service.getMQUsersById(id);
	}



	/**
	 * <p></p>
	 *  @param offset
	 *  @param maxPagesize
	 *  @param BROKER_ID
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQ_CONNECTORS(int, int, int)
	 */
	public ListInfo getMQ_CONNECTORS(int offset, int maxPagesize, int BROKER_ID) {
	    MQ_CONNECTORSService mnd = new MQ_CONNECTORSService();
	    // Connectors can also be read as a List by String broker id through
	    // getMQ_CONNECTORS(String) above, which catches MQServiceException; this paged ListInfo
	    // form takes an int and catches nothing.
	    return mnd.getMQ_CONNECTORS(offset, maxPagesize, BROKER_ID);
	}



	/**
	 * <p></p>
	 *  @param BROKER_ID
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQ_CONNECTORS(int)
	 */
	public ListInfo getMQ_CONNECTORS(int BROKER_ID) {
	    MQ_CONNECTORSService mnd = new MQ_CONNECTORSService();
	    return mnd.getMQ_CONNECTORS(BROKER_ID);
	}



	/**
	 * <p></p>
	 *  @param id
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQ_CONNECTORSById(java.lang.String)
	 */
	public MQ_CONNECTORS getMQ_CONNECTORSById(String id) {
	    MQ_CONNECTORSService mnd = new MQ_CONNECTORSService();
	    // Same id lookup pattern as getMQUsersById, with no checks on input or result.
	    return mnd.getMQ_CONNECTORSById(id);
	}



	/**
	 * <p></p>
	 *  @param offset
	 *  @param maxPagesize
	 *  @param BROKER_ID
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQ_MEM_CONF(int, int, int)
	 */
	public ListInfo getMQ_MEM_CONF(int offset, int maxPagesize, int BROKER_ID) {
	    MQ_MEM_CONFService mnd = new MQ_MEM_CONFService();
	    // Same paging pass-through as the user and connector listings.
	    return mnd.getMQ_MEM_CONF(offset, maxPagesize, BROKER_ID);
	}



	/**
	 * <p></p>
	 *  @param BROKER_ID
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQ_MEM_CONF(int)
	 */
	public ListInfo getMQ_MEM_CONF(int BROKER_ID) {
	    MQ_MEM_CONFService mnd = new MQ_MEM_CONFService();
	    return mnd.getMQ_MEM_CONF(BROKER_ID);
	}



	/**
	 * <p></p>
	 *  @param id
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQ_MEM_CONFById(java.lang.String)
	 */
	public MQ_MEM_CONF getMQ_MEM_CONFById(String id) {
	    MQ_MEM_CONFService mnd = new MQ_MEM_CONFService();
	    // Returns the service's bean as it comes; this class makes no copy.
	    return mnd.getMQ_MEM_CONFById(id);
	}



	/**
	 * <p></p>
	 *  @param mirrorId
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getMQ_MIRROR_TABLEById(java.lang.String)
	 */
	public MQ_MIRROR_TABLE getMQ_MIRROR_TABLEById(String mirrorId) {
		MQ_MIRROR_TABLEService service = new MQ_MIRROR_TABLEService();
		// Same id lookup pattern as the other ById methods; nothing is caught.
		return service.getMQ_MIRROR_TABLEById(mirrorId);
		 
	}



	


	/**
	 * <p></p>
	 *  @param bean
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#modifyMQUsers(com.meltano.mq.broker.MQUsers)
	 */
	public boolean modifyMQUsers(MQUsers bean) {
	    MQUsersService service = new MQUsersService();
	    // Returns modifyNode's boolean unchanged and declares no checked exception, unlike
	    // modifyMQ_MEM_CONF.
	    return service.modifyNode(bean);
	}



	/**
	 * <p></p>
	 *  @param bean
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#modifyMQ_CONNECTORS(com.meltano.mq.broker.MQ_CONNECTORS)
	 */
	public boolean modifyMQ_CONNECTORS(MQ_CONNECTORS bean) {
	    MQ_CONNECTORSService mnd = new MQ_CONNECTORSService();
	    return mnd.modifyNode(bean);
	}



	/**
	 * <p></p>
	 *  @param bean
	 *  @return
	 * @see com.meltano.mq.rpc.BrokerManagerInf#modifyMQ_MEM_CONF(com.meltano.mq.broker.MQ_MEM_CONF)
	 */
	public boolean modifyMQ_MEM_CONF(MQ_MEM_CONF bean) throws MQServiceException{
	    MQ_MEM_CONFService mnd = new MQ_MEM_CONFService();
	    return mnd.modifyNode(bean);
	}

	/**
	 * 获取数据源名称
	 * @return
	 */
	public List<String> getAllPoolNames(){
		// A new DBUtil is built per call, and its pool name list is returned without filtering.
		DBUtil db = new DBUtil();
		return db.getAllPoolNames();
	}

	

	/**
	 * 获取所有的组
	 */
	public List getAllGroup(String brokerId) {
	    MQGroupService service = new MQGroupService();
	    return service.getAllGroup(brokerId);
	}

	
	/**
	 * 获取用户对应的组信息
	 */
	public List getExistGroup(String userId) {
	    MQGroupService service = new MQGroupService();
	    // Keyed by user id, while getAllGroup above is keyed by broker id.
	    return service.getExistGroup(userId);
		 
	}

	
	/**
	 * 增加用户组信息
	 */
	public boolean addUserGroups(String userId, String[] groupIds) throws MQServiceException{
	    MQGroupService service = new MQGroupService();
	    // Links one user to many groups; addGroupUsers below does the reverse, linking one group
	    // to many users, through the same MQGroupService.
	    return service.addUserGroups(userId, groupIds);
		
	}

	
	/**
	 * 删除用户组信息
	 */
	public boolean delUserGroups(String userId, String[] groupIds)throws MQServiceException {
	    MQGroupService service = new MQGroupService();
	    // The id array goes to the service as it is; a null or empty array is handled there.
	    return service.delUserGroups(userId, groupIds);
	}

	
	/**
	 * 获取用户名称
	 */
	public String getUserNames(String userId) {
	    MQUsersService service = new MQUsersService();
	    // Returns a single String, not a list; how several names are joined is decided by the
	    // service.
	    return service.getUserNames(userId);
	}
	
	
	/**
	 * 获取用户对应的权限列表
	 */
	public ListInfo getUserPermisstions(Map param){
		MQGroupService service = new MQGroupService();
		// param is a raw Map passed through untouched; which keys it must hold is set by the
		// service.
		return service.getUserPermisstions(param);
	}
	
	
	/**
	 * 分页获取用户权限列表
	 */
	public ListInfo getUserPermisstions(Map param, int offset, int maxPagesize){
		MQGroupService service = new MQGroupService();
		// Paged form of the call above, taking the same raw map.
		return service.getUserPermisstions(param, offset, maxPagesize);
	}
	
	
	/**
	 * 添加组
	 */
	public int addMQGroup(MQGroup mn)throws MQServiceException{
		MQGroupService service = new MQGroupService();
		return service.addNode(mn);
	}
	
	
	/**
	 * 检验组名是否相同
	 */
	public boolean checkGroupNameSame(String groupName, String brokerId){
		MQGroupService service = new MQGroupService();
		// The group name comes first and the broker id second, in the same order the service takes
		// them.
		return service.checkGroupNameSame(groupName, brokerId);
	}
	
	
	/**
	 * 通过组id查询组信息
	 */
	public MQGroup getMQGroupById(String id){
		MQGroupService service = new MQGroupService();
		return service.getMQGroupById(id);
	}
	
	
	/**
	 * 修改组信息
	 */
	public boolean modifyGroup(MQGroup mn)throws MQServiceException{
		MQGroupService service = new MQGroupService();
		return service.modifyGroup(mn);
	}
	
	
	/**
	 * 删除组
	 */
	public boolean deleteGroup(String id,String BROKER_ID)throws MQServiceException{
		MQGroupService service = new MQGroupService();
		// Needs the broker id as well as the group id; both are forwarded.
		return service.deleteGroup(id, BROKER_ID);
	}
	
	
	
	/**
	 * 添加用户到组
	 */
	public boolean addGroupUsers(String groupId, String[] userIds)throws MQServiceException{
		MQGroupService service = new MQGroupService();
		// Reverse of addUserGroups: one group, many user ids.
		return service.addGroupUsers(groupId, userIds);
	}
	
	
	/**
	 * 删除用户从组
	 */
	public boolean delGroupUsers(String groupId, String[] userIds)throws MQServiceException{
		MQGroupService service = new MQGroupService();
		return service.delGroupUsers(groupId, userIds);
	}
	
	
	/**
	 * 获取所有用户
	 */
	public List getAllUser(String brokerId){
		MQGroupService service = new MQGroupService();
		// Shares its name with a group method, but the service here is MQGroupService, not
		// MQUsersService.
		return service.getAllUser(brokerId);
	}
	
	
	/**
	 * 获取组对应的用户列表
	 */
	public List getExistUser(String groupId){
		MQGroupService service = new MQGroupService();
		return service.getExistUser(groupId);
	}


	/**
	 * 获取每个用户对应的组名
	 */
	public String getGroupNames(String id){
		MQGroupService service = new MQGroupService();
		// Despite the parameter name id, this forwards to getGroupNames, which the Javadoc ties to
		// one user.
		return service.getGroupNames(id);
	}
	
	
	/**
	 * 添加授权信息
	 */
	public boolean addMQ_PERMISSIONS(MQ_PERMISSIONS permission)throws MQServiceException{
		MQGroupService service = new MQGroupService();
		// Can throw MQServiceException, while checkMQ_PERMISSIONS below declares no checked
		// exception.
		return service.addMQ_PERMISSIONS(permission);
	}
	
	
	/**
	 * 校验授权信息
	 */
	public boolean checkMQ_PERMISSIONS(MQ_PERMISSIONS permisstion){
		MQGroupService service = new MQGroupService();
		// The bean is passed whole; which of its fields are compared is decided by the service.
		return service.checkMQ_PERMISSIONS(permisstion);
	}
	
	
	/**
	 * 获取组对应的权限列表
	 */
	public ListInfo getGroupPermisstions(Map param){
		MQGroupService service = new MQGroupService();
		// Same raw Map pass-through as getUserPermisstions, here for group permissions.
		return service.getGroupPermisstions(param);
	}
	
	
	/**
	 * 分页获取组对应的权限列表
	 */
	public ListInfo getGroupPermisstions(Map param, int offset,
			int maxPagesize){
		MQGroupService service = new MQGroupService();
		return service.getGroupPermisstions(param, offset, maxPagesize);
	}
	
	
	/**
	 * 获取所有的组信息
	 */
	public ListInfo getMQGroup(String brokerId){
		MQGroupService service = new MQGroupService();
		// Keyed by a String broker id, while the router listings below take an int.
		return service.getMQGroup(brokerId);
	}
	
	
	/**
	 * 分页获取所有组信息
	 */
	public ListInfo getMQGroup(String brokerId, int offset, int maxPagesize){
		MQGroupService service = new MQGroupService();
		return service.getMQGroup(brokerId, offset, maxPagesize);
	}
	
	
	/**
	 * 删除权限列表
	 */
	public boolean delMQ_PERMISSIONS(List<MQ_PERMISSIONS> list)throws MQServiceException{
		MQGroupService service = new MQGroupService();
		// The whole list goes to the service in one call.
		return service.delMQ_PERMISSIONS(list);
	}
	
	
	/**
	 * 分页获取该broker对应的路由规则
	 */
	public ListInfo getMqRouter(int offset, int maxPagesize, int broker_id,String ownerType){
		MQ_ROUTERSService service = new MQ_ROUTERSService();
		// Forwards to getMqNode; ownerType is passed along with the broker id to scope which
		// routers are listed.
		return service.getMqNode(offset, maxPagesize, broker_id, ownerType);
	}
	
	
	/**
	 * 获取该broker对应的所有路由规则
	 */
	public ListInfo getMqRouter(int broker_id,String ownerType){
		MQ_ROUTERSService service = new MQ_ROUTERSService();
		return service.getMqNode(broker_id, ownerType);
	}
	
	
	
	public int addMqRouter(MQ_ROUTERS mn)throws MQServiceException{
		MQ_ROUTERSService service = new MQ_ROUTERSService();
		// Declares MQServiceException; the int comes from addNode unchanged.
		return service.addNode(mn);
	}
	
	
	/**
	 * 校验路由名是否相同
	 */
	public boolean checkMqRouterSameName(String name, String brokerId,String ownerType){
		MQ_ROUTERSService service = new MQ_ROUTERSService(); 
		// The service takes the broker id before the name, the reverse of this method's parameter
		// order, so the two are swapped here; keep that order when editing.
		return service.checkSameName(brokerId, name, ownerType);
	}
	
	
	/**
	 * 根据路由规则id获取路由规则信息
	 */
	public MQ_ROUTERS getMQ_ROUTERSById(String id){
		MQ_ROUTERSService service = new MQ_ROUTERSService();
		return service.getMQ_ROUTERSById(id);
	}
	
	
	/**
	 * 修改路由规则
	 */
	public boolean modifyMQ_ROUTERS(MQ_ROUTERS mn)throws MQServiceException{
		MQ_ROUTERSService service = new MQ_ROUTERSService();
		return service.modifyNode(mn);
	}
	
	
	/**
	 * 删除路由规则
	 */
	public boolean deleteMQ_ROUTERS(String id){
		MQ_ROUTERSService service = new MQ_ROUTERSService();
        // Deletes by one id string and declares no checked exception.
        return service.deleteNode(id);
	}
	
	
	/**
	 * 更新路由规则排序
	 */
	public boolean updateMQ_ROUTERSOrder(List<MQ_ROUTERS> list){
		MQ_ROUTERSService service = new MQ_ROUTERSService();
		// The list is passed unchanged in one call; no sorting or renumbering happens here.
		return service.updateOrder(list);
	}

	/* 虚实节点集群功能 */
	
	/**
	 * 增加虚拟主机
	 */
	public String addVirtualNode(MQ_VIRTUAL_NODES node)throws MQServiceException {
		// Calls a static method, so no service object is created; the String returned comes from
		// addVirtualNode unchanged.
		try {
			return VIRTUAL_NODEService.addVirtualNode(node);
		} catch (SQLException e) {
			// A SQL failure reaches the caller as MQServiceException, as the service's own do.
			e.printStackTrace();
			throw new MQServiceException(e);
		}
	}

	/**
	 * 检查虚拟主机
	 */
	public boolean checkVirtualNode(MQ_VIRTUAL_NODES node) {
		// Static call with no catch, like every virtual and real node method that follows.
		return VIRTUAL_NODEService.checkVirtualNode(node);
	}

	/**
	 * 删除虚拟主机
	 */
	public boolean delVirtualNode(String[] nodeIds)throws MQServiceException {
		// MQServiceException from the static service reaches the caller unchanged, not wrapped as
		// in addVirtualNode.
		return VIRTUAL_NODEService.delVirtualNode(nodeIds);
	}

	/**
	 * 通过id查询虚拟主机
	 */
	public MQ_VIRTUAL_NODES getMQ_VIRTUAL_NODESById(String nodeId) {
		return VIRTUAL_NODEService.getMQ_VIRTUAL_NODESById(nodeId);
	}

	/**
	 * 获取所有的虚拟节点信息
	 * @param params
	 * @return
	 */
	public ListInfo getMQ_VIRTUAL_NODESList(Map<String, Object> params) {
		// The params map is forwarded untouched; the service decides which keys filter the list.
		return VIRTUAL_NODEService.getMQ_VIRTUAL_NODESList(params);
	}
	
	
	 

	/**
	 * 分页获取虚拟节点信息
	 * @param offset
	 * @param maxPagesize
	 * @param params
	 * @param isPagination
	 * @return
	 */
	public ListInfo getMQ_VIRTUAL_NODESList(int offset,
			int maxPagesize, Map<String, Object> params, boolean isPagination) {
		// isPagination is forwarded with offset and page size, so the flag decides in the service
		// whether paging is applied.
		return VIRTUAL_NODEService.getMQ_VIRTUAL_NODESList(offset, maxPagesize, params, isPagination);
	}

	/**
	 * 修改虚拟主机信息
	 */
	public boolean upVirtualNode(MQ_VIRTUAL_NODES node) throws MQServiceException{
		return VIRTUAL_NODEService.upVirtualNode(node);
	}

	/**
	 * 添加物理连接
	 */
	public boolean addRealNode(MQ_REAL_NODES realNode) throws MQServiceException{
		// Returns a boolean, while addVirtualNode returns a String.
		return REAL_NODEService.addRealNode(realNode);
	}

	/**
	 * 检查物理连接
	 */
	public boolean checkRealNode(MQ_REAL_NODES realNode) {
		return REAL_NODEService.checkRealNode(realNode);
	}

	/**
	 * 删除物理连接
	 */
	public boolean delRealNode(String[] realNodeIds) throws MQServiceException{
		return REAL_NODEService.delRealNode(realNodeIds);
	}

	/**
	 * 获取所有的物理连接信息
	 */
	public ListInfo getMQ_REAL_NODESList(Map<String, Object> params) {
		// Same map-filter pass-through as the virtual node listing.
		return REAL_NODEService.getMQ_REAL_NODESList(params);
	}
	
	

	/**
	 * 分页获取物理连接信息
	 */
	public ListInfo getMQ_REAL_NODESList(int offset,
			int maxPagesize, Map<String, Object> params, boolean isPagination) {
		// Takes the same four arguments as the paged virtual node listing and forwards them in the
		// same order.
		return REAL_NODEService.getMQ_REAL_NODESList(offset, maxPagesize, params, isPagination);
	}

	/**
	 * 通过id获取物理连接信息
	 */
	public MQ_REAL_NODES getRealNodeById(String realNodeId) {
		return REAL_NODEService.getRealNodeById(realNodeId);
	}
	
	/**
	 * 修改物理连接
	 */
	public boolean upRealNode(MQ_REAL_NODES realNode) throws MQServiceException{
		return REAL_NODEService.upRealNode(realNode);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getCAServerTemppath()
	 */
	public String getCAServerTemppath() {
		// Reads the ca.server.temppath property on every call and falls back to "d:/ca/server"
		// when it is not set; the path is not checked to exist.
		return BaseSPIManager.getProperty("ca.server.temppath", "d:/ca/server");
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#getLobName(java.lang.String)
	 */
	public String getLobName(String lobId) {
		BrokerServerService brokerServerService = new BrokerServerService();
		// A new BrokerServerService per call, with no catch around the lookup.
		return brokerServerService.getLobName(lobId);
	}

	/* (non-Javadoc)
	 * @see com.meltano.mq.rpc.BrokerManagerInf#modifyNodeWithKSandTS(com.meltano.mq.broker.Broker, int, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean modifyNodeWithKSandTS(Broker mn, int ks, int ts,
			String ksflag, String tsflag, String LOB_NAME_KS,
			String LOB_NAME_TS) throws MQServiceException{
		// ks, ts, the two flags and the two LOB names are forwarded in the order received.
		BrokerServerService brokerServerService = new BrokerServerService();
		try {
			return brokerServerService.modifyNodeWithKSandTS(mn, ks, ts, ksflag, tsflag, LOB_NAME_KS, LOB_NAME_TS);
		} catch (MQServiceException e) {
			e.printStackTrace();
			throw e;
		}
	}

	 

}
