/*
 * Builds, starts and stops one embedded ActiveMQ broker for a single broker id, assembling it from
 * configuration records that BrokerServerService returns for that id, and can then build a Camel
 * context against it. buildBroker fills a BrokerService step by step (plugins, JMX, persistence,
 * SSL, interceptors, policies, usage limits, network and transport connectors), starts it, then
 * opens consumers on the real destinations behind each virtual node. loadPlugins records the
 * credentials and loadConnector records the tcp URL; virtual-node setup, the network connector,
 * the Camel build and the connection test all read these, so they only work after buildBroker has
 * run. The brokerstarted and camelstarted flags make start, startCamel, stop and stopCamel skip
 * work already done. The static defaultSender is a standalone command-line sender of one text
 * message to a queue.
 */
package com.meltano.mq;

import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.BrokerServerService;
import com.meltano.mq.broker.MQ_CONNECTORS;
import com.meltano.mq.broker.MQ_MEM_CONF;
import com.meltano.mq.broker.MQ_MIRROR_TABLE;
import com.meltano.mq.broker.bean.MQ_REAL_NODES;
import com.meltano.mq.broker.bean.MQ_VIRTUAL_NODES;
import com.meltano.mq.router.RouterUtil;
import com.meltano.mq.security.AuthBrokerService;
import com.frameworkset.common.poolman.DBUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.broker.jmx.ManagementContext;
import org.apache.activemq.broker.region.DestinationInterceptor;
import org.apache.activemq.broker.region.policy.FilePendingDurableSubscriberMessageStoragePolicy;
import org.apache.activemq.broker.region.policy.FilePendingQueueMessageStoragePolicy;
import org.apache.activemq.broker.region.policy.FilePendingSubscriberMessageStoragePolicy;
import org.apache.activemq.broker.region.policy.IndividualDeadLetterStrategy;
import org.apache.activemq.broker.region.policy.PendingDurableSubscriberMessageStoragePolicy;
import org.apache.activemq.broker.region.policy.PendingQueueMessageStoragePolicy;
import org.apache.activemq.broker.region.policy.PendingSubscriberMessageStoragePolicy;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.broker.region.policy.PolicyMap;
import org.apache.activemq.broker.region.policy.VMPendingDurableSubscriberMessageStoragePolicy;
import org.apache.activemq.broker.region.policy.VMPendingQueueMessageStoragePolicy;
import org.apache.activemq.broker.region.policy.VMPendingSubscriberMessageStoragePolicy;
import org.apache.activemq.broker.region.virtual.CompositeDestination;
import org.apache.activemq.broker.region.virtual.CompositeQueue;
import org.apache.activemq.broker.region.virtual.CompositeTopic;
import org.apache.activemq.broker.region.virtual.MirroredQueue;
import org.apache.activemq.broker.region.virtual.VirtualDestination;
import org.apache.activemq.broker.region.virtual.VirtualDestinationInterceptor;
import org.apache.activemq.broker.util.LoggingBrokerPlugin;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.network.DiscoveryNetworkConnector;
import org.apache.activemq.security.AuthorizationPlugin;
import org.apache.activemq.spring.SpringSslContext;
import org.apache.activemq.store.PersistenceAdapter;
import org.apache.activemq.store.PersistenceAdapterFactoryBean;
import org.apache.activemq.store.kahadaptor.KahaPersistenceAdapter;
import org.apache.activemq.store.kahadb.KahaDBStore;
import org.apache.activemq.usage.MemoryUsage;
import org.apache.activemq.usage.StoreUsage;
import org.apache.activemq.usage.SystemUsage;
import org.apache.activemq.usage.TempUsage;
import org.apache.activemq.util.MemoryPropertyEditor;
import org.apache.activemq.web.JMXBrokerFacade;
import org.apache.camel.CamelContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.frameworkset.spi.ApplicationContext;
import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.assemble.BeanAccembleHelper;
import org.frameworkset.spi.assemble.Pro;
import org.frameworkset.spi.assemble.ProMap;
import org.frameworkset.util.ParamsHandler;
import org.springframework.core.io.UrlResource;

@SuppressWarnings({ "deprecation" })
public class MQHelper {
    private static final Log LOG = LogFactory
            .getLog(MQHelper.class);

	/**
	 * camel 服务组件
	 */
	public CamelContext getCamelContext() {
		// Throws both when no context was ever built and when one was built but later stopped
		// (camelstarted reset by stopCamel), so a caller only ever receives a context that is
		// marked as started.
		if (this.camelContext == null) {
			throw new CamelException("camelContext is null");
		}
		if (!camelstarted)
			throw new CamelException("camelContext not start");
		return this.camelContext;
	}

	// BrokerService under construction or running. It is assigned right after loadPlugins, before
	// the other load steps, and stop() shuts down this instance.
	private BrokerService broker_ = null;
	// Key for the Broker record and for the per-node parameter maps read in initBrokerService and
	// loadNetworkConnectors.
	private String brokerId = null;
	// Broker record loaded first in buildBroker; every load method reads its settings, so none of
	// them may run before it is set.
	private Broker bro = null;
	private CamelContext camelContext = null;
	private BrokerServerService brokerServerService = null;
	// Default credentials for the helper's own connections; loadPlugins replaces both with the
	// AuthBrokerService values only when authentication is on.
	private String userName = "system";
	private String userPassword = "manager";
	// Set by loadConnector to the URI of the last connector whose protocol is tcp; null until that
	// step has run.
	private String tcpConnectURL;
	private boolean brokerstarted = false;// broker 是否已经启动
	private boolean camelstarted = false;// camel 是否已经启动

	// Only stores the id and creates the service; nothing is read from configuration until
	// buildBroker.
	public MQHelper(String brokerId) {
		this.brokerId = brokerId;
		brokerServerService = new BrokerServerService();
	}

	// The integer codes below are compared with fields of the configuration records; any value
	// other than the listed code counts as "off" or as the other type.
	public static final int STATEOFF = 0;
	public static final int STATEON = 1;
	// 1--topic ,0--queue
	public static final int TYPE_TOPIC = 1;
	public static final int TYPE_QUEUE = 0;
	public static final int COPYMSG = 1;
	public static final int NOCOPYMSG = 0;
	public static final int USEMIRRQ = 1;
	public static final int USE_PERMISSION = 1;
	public static final int USE_LOG = 1;
	// Codes for bro.getPERSISTENT_TYPE(); a value matching none of them sets no persistence
	// adapter in loadPersistenceAdapter.
	public static final int DB_PERSISTENT_TYPE = 0;
	public static final int FILE_PERSISTENT_TYPE = 1;
	public static final int KAHA_PERSISTENT_TYPE = 2;
	public static final int KAHA_DB_PERSISTENT_TYPE = 3;
	public static final int USE_CONDUITSUBSCRIPTIONS = 1;
	protected boolean createConsumers;

	// if there is no system usage configured lets use the default ones
	// configured
	// inside the BrokerService
	private void ensureSystemUsageHasStore(BrokerService broker)
			throws IOException {
		// Needed because loadSystemUsage installs fresh usage objects without stores; it must run
		// after loadPersistenceAdapter so the store usage is bound to the configured adapter.
		SystemUsage usage = broker.getSystemUsage();
		if (usage.getStoreUsage().getStore() == null) {
			usage.getStoreUsage().setStore(broker.getPersistenceAdapter());
		}
		if (usage.getTempUsage().getStore() == null) {
			usage.getTempUsage().setStore(broker.getTempDataStore());
		}
	}

	// Reads the "mq.brokerservice.params" values configured for this broker id and injects them as
	// properties of the BrokerService. A failure is only printed, so a bad parameter does not stop
	// startup. Since it runs after setBrokerName, any property it sets overrides the values set
	// before it.
	private void initBrokerService(BrokerService broker) {
		ParamsHandler handler = (ParamsHandler) BaseSPIManager
				.getBeanObject("smc.paramshandler");
		ProMap<String, Pro> paramsConfMap = handler
				.getNodeParamsWithProMapName("mq.brokerservice.params",
						brokerId, "mq.brokerservice.params");
		try {
			BeanAccembleHelper.injectProperties(broker, ApplicationContext
					.getApplicationContext().getMapProperty(
							"mq.brokerservice.params"), paramsConfMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Builds and starts the broker; the order of steps matters because later steps read state that
	// earlier ones set (bro, credentials, data directory, tcp URL).
	public void buildBroker() {
		BrokerService broker = null;
		try {
			bro = brokerServerService.getBrokerByID(brokerId);
			if (bro == null)
				throw new MQTransformException("Start MQServer failed: broker["
						+ brokerId + "] not exist.");
			String broId = String.valueOf(bro.getBROKER_ID());
			broker = loadPlugins(broId);
			broker_ = broker;
			broker.setBrokerName(bro.getBROKER_NAME());// 设置broker名称
			initBrokerService(broker);
			// 使用jmx
			loadUseJmx(broker);
			boolean isPersistent = false;
			// Only the value 1 turns persistence on; 0 or any other value leaves it off.
			if (bro.getIS_PERSISTENT() == 1)
				isPersistent = true;
			broker.setPersistent(isPersistent);
			broker.setSplitSystemUsageForProducersConsumers(true);
			broker.setDataDirectory(bro.getDATADIRECTORY());// 存储路径
			// Runs after setDataDirectory so the DB branch can set the same directory again on the
			// broker.
			loadPersistenceAdapter(broker);
			loadSslContext(broker, broId);
			// Mirrored queues start disabled; loadDestinationInterceptors turns them back on only
			// when mirror records are counted.
			broker.setUseMirroredQueues(false);// 禁用镜像队列
			loadDestinationInterceptors(broker, broId);
			loadDestinationPolicy(broker, broId);
			loadSystemUsage(broker);
			// Uses getUserName/getPassword, which loadPlugins has already set when authentication
			// is on.
			loadNetworkConnectors(broker);
			// Must succeed before start: it registers the transports and fills tcpConnectURL,
			// which initVirtualNode needs right after start.
			loadConnector(broker, broId);
			ensureSystemUsageHasStore(broker);
			broker.start();
			// Virtual-node consumers connect over the tcp URL, so this can only run once the
			// broker is started.
			initVirtualNode(broId);
			brokerstarted = true;
			LOG.info("started broker succeed................................");
		} catch (Exception e) {
			// Any failure stops the partly built broker and leaves brokerstarted false; if stop
			// itself fails, that exception is thrown in place of the original one.
			if (broker != null) {
				try {
					broker.stop();
				} catch (Exception e1) {
					throw new MQTransformException(e1);
				}
			}
			throw new MQTransformException(e);
		}
	}

	// Picks the service class and plugin list. With USE_AUTH 1 it creates an AuthBrokerService
	// loaded with users and user groups; USE_PERMISSION is checked only then. Resulting plugins:
	// auth with permission and log gives [authorization, logging]; auth with permission gives
	// [authorization]; log alone (with or without auth) gives [logging]; otherwise none are set.
	private BrokerService loadPlugins(String broId) throws MQServiceException {

		BrokerService broker = null;
		if (bro.getUSE_AUTH() == 1) {
			try {
				broker = new AuthBrokerService();
				((AuthBrokerService) broker).setUserPasswords(this.brokerServerService
						.getMQ_USERS(broId));
				((AuthBrokerService) broker).setUserGroupMap(this.brokerServerService
						.getUserGroups(broId));
			} catch (MQServiceException e) {
				throw new MQServiceException(e);
			}
			// Copies the credentials the auth service reports so the helper's internal connections
			// authenticate with them.
			userName = ((AuthBrokerService) broker).getUserName();
			userPassword = ((AuthBrokerService) broker).getUserPassword();

			if (bro.getUSE_PERMISSION() == USE_PERMISSION) {
				AuthorizationPlugin authorizationPlugin = new AuthorizationPlugin();
				authorizationPlugin
						.setMap(BrokerServerService
								.createDefaultAuthorizationMap(broId));

				if (bro.getUSE_LOG() == USE_LOG) {
					broker.setPlugins(new BrokerPlugin[] {
							authorizationPlugin, new LoggingBrokerPlugin() });
				} else {
					broker.setPlugins(new BrokerPlugin[] { authorizationPlugin });
				}
			} else {
				if (bro.getUSE_LOG() == USE_LOG) {
					broker.setPlugins(new BrokerPlugin[] { new LoggingBrokerPlugin() });
				}
			}
		} else {
			broker = new BrokerService();
			if (bro.getUSE_LOG() == USE_LOG) {
				broker.setPlugins(new BrokerPlugin[] { new LoggingBrokerPlugin() });
			}
		}
		return broker;
	}

	// Only when USE_SSL is 1: key and trust store paths from the server CA record get a "file:"
	// prefix so they are read as file URLs, the passwords come from the broker record, and
	// afterPropertiesSet builds the context from those properties before it is attached.
	private void loadSslContext(BrokerService broker, String broId)
			throws Exception {
		try {
				// 判断是否配置服务端证书
			if (bro.getUSE_SSL() == 1) {// 使用SSL
				SpringSslContext springSslContext = new SpringSslContext();
				CAInfo ca = brokerServerService.getServerCA(broId);
				springSslContext.setKeyStore("file:"
						+ ca.getKs_file());
				springSslContext.setKeyStorePassword(bro.getSSL_KSPASSWORD());
				springSslContext.setTrustStore("file:"
						+ ca.getTs_file());
				springSslContext.setTrustStorePassword(bro
						.getSSL_TSPASSWORD());
				springSslContext.afterPropertiesSet();
				broker.setSslContext(springSslContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	// Builds the interceptor array: one MirroredQueue per mirror record (only counted when
	// IS_USEMIRRQ is 1) at indices 0..mirrorSize-1, plus one VirtualDestinationInterceptor at
	// index mirrorSize when any virtual node exists. Example: 2 mirror rows and 3 virtual nodes
	// give size 3, mirrors at 0 and 1, and one interceptor holding 3 composites at 2. With
	// neither, an empty array is set.
	private void loadDestinationInterceptors(BrokerService broker, String broId)
			throws MQServiceException {
		int size = 0;
		int mirrorSize = 0;
		int virtualNodeSize = 0;
		try {
			List<MQ_MIRROR_TABLE> list = brokerServerService
					.getMQ_MIRROR_TABLES(broId);
			if (bro.getIS_USEMIRRQ() == USEMIRRQ) {
				mirrorSize = list.size();
			}
			List<MQ_VIRTUAL_NODES> MQ_VIRTUAL_NODESList = brokerServerService
					.getAllMQ_VIRTUAL_NODES(broId);
			if (MQ_VIRTUAL_NODESList != null
					&& MQ_VIRTUAL_NODESList.size() > 0)
				virtualNodeSize = 1;// 一个虚拟目标允许多个虚拟节点,布尔值只标记只要建虚拟目标，不管里面的虚拟节点有多少
			size = mirrorSize + virtualNodeSize;
			DestinationInterceptor[] interceptors = new DestinationInterceptor[size];
			if (mirrorSize > 0) {
				broker.setUseMirroredQueues(true);
				MirroredQueue mirroredQueue = null;
				for (int i = 0; i < mirrorSize; i++) {
					MQ_MIRROR_TABLE mirror = list.get(i);
					mirroredQueue = new MirroredQueue();
					// COPYMSG (1) copies the message into the mirror; any other value sends it
					// without copying.
					if (COPYMSG == mirror.getCOPYMESSAGE()) {
						mirroredQueue.setCopyMessage(true);
					} else {
						mirroredQueue.setCopyMessage(false);
					}
					mirroredQueue.setPrefix(mirror.getMIRROR_PREFIX());
					interceptors[i] = mirroredQueue;
				}
			}
			if (virtualNodeSize > 0) {
				VirtualDestinationInterceptor virtualDestinationInterceptor = new VirtualDestinationInterceptor();
				int virtualSize = MQ_VIRTUAL_NODESList.size();
				VirtualDestination[] virtualDestinations = new VirtualDestination[virtualSize];
				CompositeDestination compositeDestination = null;
				for (int i = 0; i < virtualSize; i++) {
					MQ_VIRTUAL_NODES virtualNode = MQ_VIRTUAL_NODESList.get(i);
					// Node type 1 makes a composite topic; any other value makes a composite
					// queue.
					if (virtualNode.getNODE_TYPE() == MQHelper.TYPE_TOPIC)
						compositeDestination = new CompositeTopic();
					else
						compositeDestination = new CompositeQueue();
					compositeDestination.setName(virtualNode.getNODE_NAME());
					compositeDestination
							.setCopyMessage(virtualNode.getCOPYMESSAGE() == COPYMSG ? true
									: false);
					compositeDestination
							.setForwardOnly(virtualNode.getFORWARDONLY() == 1 ? true
									: false);
					// Targets are the real nodes linked to this virtual node, each as a topic when
					// its type is 1 and as a queue otherwise; with no real nodes the composite
					// forwards to nothing.
					Collection forwardTo = new ArrayList();
					List<MQ_REAL_NODES> MQ_REAL_NODESList = brokerServerService
							.getVirtualAllMQ_REAL_NODES(virtualNode
									.getVIRTUAL_NODEID());
					if (MQ_REAL_NODESList != null
							&& MQ_REAL_NODESList.size() > 0) {
						for (int j = 0; j < MQ_REAL_NODESList.size(); j++) {
							MQ_REAL_NODES node = MQ_REAL_NODESList.get(j);
							if (node.getDESTINATION_TYPE() == MQHelper.TYPE_TOPIC) {
								ActiveMQTopic activeMQ = new ActiveMQTopic(
										node.getDESTINATION_NAME());
								forwardTo.add(activeMQ);
							} else {
								ActiveMQQueue activeMQ = new ActiveMQQueue(
										node.getDESTINATION_NAME());
								forwardTo.add(activeMQ);
							}
						}
					}
					compositeDestination.setForwardTo(forwardTo);
					virtualDestinations[i] = compositeDestination;
				}
				virtualDestinationInterceptor
						.setVirtualDestinations(virtualDestinations);
				// The single virtual interceptor takes the slot right after the mirrors, which the
				// size computation reserved.
				interceptors[mirrorSize] = virtualDestinationInterceptor;
			}
			broker.setDestinationInterceptors(interceptors);
		} catch (MQServiceException e) {
			throw new MQServiceException(e);
		}
	}

	// After start, connects over the tcp URL with the helper's credentials and creates a consumer
	// on each real destination of every virtual node (the inline comment calls this activating the
	// queues). The finally block closes the consumer variable, the session and the connection,
	// printing rather than throwing close errors. JMS and service errors are rethrown as
	// JMSException carrying only the message text.
	private void initVirtualNode(String broId) throws JMSException {
		List<MQ_VIRTUAL_NODES> MQ_VIRTUAL_NODESList = brokerServerService
				.getAllMQ_VIRTUAL_NODES(broId);
		String url = getTcpURL();
		String username = getUserName();
		String password = getPassword();
		Connection connection = null;
		Session session = null;
		MessageConsumer consumer = null;
		try {
			ConnectionFactory connectionFactory = JMXBrokerFacade
					.getInstanceActiveMQConnectionFactory(url, username,
							password);
			// The connection is opened only when virtual nodes exist; otherwise only the factory
			// lookup happens.
			if (MQ_VIRTUAL_NODESList != null
					&& MQ_VIRTUAL_NODESList.size() > 0) {
				connection = connectionFactory.createConnection();
				session = connection.createSession(false,
						Session.AUTO_ACKNOWLEDGE);
				for (int i = 0; i < MQ_VIRTUAL_NODESList.size(); i++) {
					// 创建虚拟节点的订阅，消息者，激活队列
					List<MQ_REAL_NODES> MQ_REAL_NODESList = brokerServerService
							.getVirtualAllMQ_REAL_NODES(MQ_VIRTUAL_NODESList
									.get(i).getVIRTUAL_NODEID());
					if (MQ_REAL_NODESList != null
							&& MQ_REAL_NODESList.size() > 0) {
						for (int j = 0; j < MQ_REAL_NODESList.size(); j++) {
							MQ_REAL_NODES node = MQ_REAL_NODESList.get(j);
							if (node.getDESTINATION_TYPE() == MQHelper.TYPE_TOPIC)
								consumer = session
										.createConsumer(session
												.createTopic(node
														.getDESTINATION_NAME()));
							else
								consumer = session
										.createConsumer(session
												.createQueue(node
														.getDESTINATION_NAME()));
						}
					}
				}
			}
		} catch (JMSException e) {
			e.printStackTrace();
			throw new JMSException(e.getMessage());
		} catch (MQServiceException e) {
			e.printStackTrace();
			throw new JMSException(e.getMessage());
		} finally {
			if (consumer != null) {
				try {
					consumer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Type 0 selects the file-backed cursor policy; any other value selects the in-memory (VM)
	// one. The two helpers below follow the same mapping.
	private PendingDurableSubscriberMessageStoragePolicy getPendingDurableSubscriberMessageStoragePolicy(
			int type) {
		PendingDurableSubscriberMessageStoragePolicy ped = null;
		if (type == 0) {
			ped = new FilePendingDurableSubscriberMessageStoragePolicy();
		} else {
			ped = new VMPendingDurableSubscriberMessageStoragePolicy();
		}
		return ped;
	}

	private PendingSubscriberMessageStoragePolicy getPendingSubscriberMessageStoragePolicy(
			int type) {
		PendingSubscriberMessageStoragePolicy ped = null;
		if (type == 0) {
			ped = new FilePendingSubscriberMessageStoragePolicy();
		} else {
			ped = new VMPendingSubscriberMessageStoragePolicy();
		}
		return ped;
	}

	private PendingQueueMessageStoragePolicy getPendingQueueMessageStoragePolicy(
			int type) {
		PendingQueueMessageStoragePolicy pqp = null;
		if (type == 0) {
			pqp = new FilePendingQueueMessageStoragePolicy();
		} else {
			pqp = new VMPendingQueueMessageStoragePolicy();
		}
		return pqp;
	}

	// Builds a PolicyMap with one PolicyEntry per memory record: OBJECT_TYPE 1 targets the named
	// topic, 0 the named queue, other types are skipped. MEM_LIMIT text is turned into a byte
	// count by MemoryPropertyEditor, flow control is on only for 1, and a non-empty DEAD_PREFIX
	// adds an individual dead-letter strategy with that prefix. Every entry gets page size 10 and
	// lazy dispatch. An empty record list installs an empty map.
	private void loadDestinationPolicy(BrokerService broker, String broId)
			throws MQServiceException {

		try {
			PolicyMap pMap = new PolicyMap();
			List<MQ_MEM_CONF> menList = brokerServerService
					.getMQ_MEM_CONFById(broId);
			List policys = new ArrayList();
			PolicyEntry topicpolicy = null;
			PolicyEntry queuepolicy = null;
			MemoryPropertyEditor editor_ = new MemoryPropertyEditor();
			for (int i = 0; i < menList.size(); i++) {
				MQ_MEM_CONF mq_men_conf = menList.get(i);
				if (mq_men_conf.getOBJECT_TYPE() == MQHelper.TYPE_TOPIC) {
					topicpolicy = new PolicyEntry();
					topicpolicy.setTopic(mq_men_conf.getOBJECT_NAME());
					// The editor is shared across rows; setAsText replaces its value each time, so
					// the value is read immediately after.
					editor_.setAsText(mq_men_conf.getMEM_LIMIT());
					topicpolicy.setMemoryLimit((Long) editor_.getValue());
					topicpolicy
							.setProducerFlowControl(mq_men_conf
									.getPRODUCERFLOWCONTROL() == 1 ? true
									: false);
					if (mq_men_conf.getDEAD_PREFIX() != null
							&& !"".equals(mq_men_conf.getDEAD_PREFIX())) {
						IndividualDeadLetterStrategy deadLetterStrategy = new IndividualDeadLetterStrategy();
						deadLetterStrategy.setTopicPrefix(mq_men_conf
								.getDEAD_PREFIX());
						topicpolicy.setDeadLetterStrategy(deadLetterStrategy);// 注册死信队列
					}

					topicpolicy.setMaxPageSize(10);
					topicpolicy.setLazyDispatch(true);
					topicpolicy.afterPropertiesSet();
					policys.add(topicpolicy);
				} else if (mq_men_conf.getOBJECT_TYPE() == MQHelper.TYPE_QUEUE) {
					queuepolicy = new PolicyEntry();
					queuepolicy.setQueue(mq_men_conf.getOBJECT_NAME());
					editor_.setAsText(mq_men_conf.getMEM_LIMIT());
					queuepolicy.setMemoryLimit((Long) editor_.getValue());
					queuepolicy
							.setProducerFlowControl(mq_men_conf
									.getPRODUCERFLOWCONTROL() == 1 ? true
									: false);
					if (mq_men_conf.getDEAD_PREFIX() != null
							&& !"".equals(mq_men_conf.getDEAD_PREFIX())) {
						IndividualDeadLetterStrategy deadLetterStrategy = new IndividualDeadLetterStrategy();
						deadLetterStrategy.setQueuePrefix(mq_men_conf
								.getDEAD_PREFIX());
						queuepolicy.setDeadLetterStrategy(deadLetterStrategy);// 注册死信队列
					}
					queuepolicy.setMaxPageSize(10);
					queuepolicy.setLazyDispatch(true);
					queuepolicy.afterPropertiesSet();
					policys.add(queuepolicy);
				}
			}
			pMap.setPolicyEntries(policys);
			broker.setDestinationPolicy(pMap);
		} catch (MQServiceException e) {
			throw new MQServiceException(e);
		} catch (Exception e) {
			throw new MQServiceException(e);
		}
	}

	// Replaces the broker's SystemUsage with new memory, store and temp usages whose limits come
	// from the broker record's size texts. The one editor is reused, so each limit is read right
	// after its setAsText. These usages have no stores yet; ensureSystemUsageHasStore attaches
	// them later in buildBroker.
	private void loadSystemUsage(BrokerService broker) {

		SystemUsage sys = new SystemUsage();
		MemoryPropertyEditor editor = new MemoryPropertyEditor();
		MemoryUsage memoryUsage = new MemoryUsage();

		editor.setAsText(bro.getMEM_MAXLIMIT());
		memoryUsage.setLimit((Long) editor.getValue());

		sys.setMemoryUsage(memoryUsage);
		StoreUsage storeUsage = new StoreUsage();
		storeUsage.setName(bro.getSTORE_NAME());
		editor.setAsText(bro.getSTORE_LIMITE());
		storeUsage.setLimit((Long) editor.getValue());
		sys.setStoreUsage(storeUsage);
		TempUsage tempUsage = new TempUsage();
		editor.setAsText(bro.getTEMP_LIMITE());
		tempUsage.setLimit((Long) editor.getValue());
		sys.setTempUsage(tempUsage);
		broker.setSystemUsage(sys);

	}

	// The MBean-server flag is applied whether or not JMX is on; the connector flag and port are
	// set only when IS_USEJMX is 1. JMX_PORT goes through Integer.valueOf, so a non-numeric value
	// throws and buildBroker aborts.
	private void loadUseJmx(BrokerService broker) throws IOException {
		ManagementContext managementContext = broker.getManagementContext();
		boolean isMBServer = false;
		if (1 == bro.getJMX_CREMBSERVER()) {
			isMBServer = true;
		}
		managementContext.setCreateMBeanServer(isMBServer);
		if (bro.getIS_USEJMX() == 1) {
			broker.setUseJmx(true);
			boolean isConnector = false;
			if (1 == bro.getJMX_CREATECON()) {
				isConnector = true;
			}
			managementContext.setCreateConnector(isConnector);
			managementContext
					.setConnectorPort(Integer.valueOf(bro.getJMX_PORT()));
		} else {
			broker.setUseJmx(false);
		}
	}

	// Adds one TransportConnector per connector record, with a discovery URI when CLUSTER_URI is
	// non-empty. It fails when there are no records or none uses the tcp protocol
	// (case-insensitive); with several tcp connectors the last one becomes tcpConnectURL. A
	// malformed URI fails as URISyntaxException. Every exception, including the two raised here,
	// is wrapped once more.
	private void loadConnector(BrokerService broker, String broId)
			throws Exception {
		try {
			// 建立ActiveMQ的与外部连接
			List<MQ_CONNECTORS> connectors = brokerServerService
					.getMQ_CONNECTORS(broId);

			if (connectors == null || connectors.size() == 0) {
				throw new MQServiceException("请在<" + broker.getBrokerName()
						+ ">服务配置管理的[连接配置]中，配置一个可用链接！");
			}
			boolean isTcp = false;
			for (int i = 0; i < connectors.size(); i++) {
				MQ_CONNECTORS connector = connectors.get(i);
				TransportConnector tcpconnector = new TransportConnector();
				tcpconnector.setUri(new URI(connector.getCONNECTOR_URI()));
				String cluURI = connector.getCLUSTER_URI();
				if (cluURI != null && !"".equals(cluURI)) {
					tcpconnector.setDiscoveryUri(new URI(cluURI));
				}
				tcpconnector.setName(connector.getCONNECTOR_NAME());
				broker.addConnector(tcpconnector);
				if ("tcp".equalsIgnoreCase(connector.getCON_PROTOCOL())) {
					tcpConnectURL = connector.getCONNECTOR_URI();
					isTcp = true;
				}
			}
			if (!isTcp) {
				throw new MQServiceException("<" + broker.getBrokerName()
						+ ">服务配置管理的[连接配置]中没有配置tcp链接，tcp链接必须配置！");
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	// Adds a discovery network connector only when USE_CLUSTER is true in the per-node
	// "mq.networkconnector.params" map; otherwise the broker's network connectors are left alone.
	// Credentials are set before injection, so injected parameters with the same names replace
	// them.
	private void loadNetworkConnectors(BrokerService broker) throws Exception {
		try {
			List networkConnectors = new ArrayList();
			ParamsHandler handler = (ParamsHandler) BaseSPIManager
					.getBeanObject("smc.paramshandler");
			ProMap<String, Pro> paramsConfMap = handler
					.getNodeParamsWithProMapName(
							"mq.networkconnector.params", brokerId,
							"mq.networkconnector.params");
			if (paramsConfMap.getBoolean("USE_CLUSTER")) {
				DiscoveryNetworkConnector discoveryConnector = new DiscoveryNetworkConnector();
				discoveryConnector.setUserName(getUserName());
				discoveryConnector.setPassword(getPassword());
				BeanAccembleHelper.injectProperties(discoveryConnector,
						BaseSPIManager.getMapProperty("mq.networkconnector.params"),
						paramsConfMap);
				networkConnectors.add(discoveryConnector);
				broker.setNetworkConnectors(networkConnectors);			
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	// Chooses the store by PERSISTENT_TYPE. The directory is applied only when DATADIRECTORY is
	// non-null and non-empty. DB type builds the adapter from the data source found under the
	// PA_DATASOURCE JNDI name. FILE and KAHA_DB types both create a KahaDBStore. KAHA type creates
	// a KahaPersistenceAdapter named after the broker, with its maximum data file length from
	// maxFileLengthChange.
	private void loadPersistenceAdapter(BrokerService broker) throws Exception {
		try {
			boolean isexist = bro.getDATADIRECTORY() != null && !"".equals(bro.getDATADIRECTORY()) ? true
					: false;
			if (bro.getPERSISTENT_TYPE() == DB_PERSISTENT_TYPE) { // 数据库持久化
				PersistenceAdapterFactoryBean jpersistentAdapter = new PersistenceAdapterFactoryBean();
				if (isexist)
					jpersistentAdapter.setDataDirectory(bro.getDATADIRECTORY());

				LOG.info("load datasource " + bro.getPA_DATASOURCE());
				jpersistentAdapter.setDataSource(DBUtil
						.getDataSourceByJNDI(bro.getPA_DATASOURCE()));
				PersistenceAdapter persistenceAdaptor = (PersistenceAdapter) jpersistentAdapter
						.getObject();
				// The directory is set on both the factory and the adapter it returns, and then
				// again on the broker.
				if (isexist)
					persistenceAdaptor
							.setDirectory(new File(bro.getDATADIRECTORY()));
				broker.setPersistenceAdapter(persistenceAdaptor);
				broker.setDataDirectory(bro.getDATADIRECTORY());
			} else if (bro.getPERSISTENT_TYPE() == FILE_PERSISTENT_TYPE) {

				KahaDBStore kaha = new KahaDBStore();
				if (isexist)
					kaha.setDirectory(new File(bro.getDATADIRECTORY()));
				broker.setPersistenceAdapter(kaha);
			} else if (bro.getPERSISTENT_TYPE() == KAHA_DB_PERSISTENT_TYPE) {

				KahaDBStore kaha = new KahaDBStore();
				if (isexist)
					kaha.setDirectory(new File(bro.getDATADIRECTORY()));
				broker.setPersistenceAdapter(kaha);
			} else if (bro.getPERSISTENT_TYPE() == KAHA_PERSISTENT_TYPE) {
				KahaPersistenceAdapter persistentAdapter = new KahaPersistenceAdapter();
				if (isexist)
					persistentAdapter.setDirectory(new File(bro
							.getDATADIRECTORY()));
				persistentAdapter.setBrokerName(bro.getBROKER_NAME());
				persistentAdapter.setMaxDataFileLength(maxFileLengthChange(bro
						.getMAXFILELENGTH()));
				broker.setPersistenceAdapter(persistentAdapter);
			}
		} catch (Exception e) {
			throw new Exception(e);
		}

	}

	// Turns a size text into bytes, case-insensitively, capped at Integer.MAX_VALUE. Examples:
	// "512mb" or "512m" gives 512*1024*1024 = 536870912; "64kb" gives 65536; "4gb" gives
	// 4294967296, which exceeds the cap and returns 2147483647. Any other ending goes to the kb
	// branch, where indexOf returns -1 and substring throws; a non-numeric prefix throws
	// NumberFormatException.
	private int maxFileLengthChange(String maxFileLength) {
		long maxLength = 0L;
		if (maxFileLength.toLowerCase().endsWith("mb")) {
			int size = Integer.parseInt(maxFileLength
					.toLowerCase()
					.substring(
							0,
							maxFileLength.toLowerCase()
									.indexOf("mb")).trim());
			maxLength = 1024L * 1024L * size;
		} else if (maxFileLength.toLowerCase().endsWith("m")) {
			int size = Integer.parseInt(maxFileLength
					.toLowerCase()
					.substring(0,
							maxFileLength.toLowerCase().indexOf("m"))
					.trim());
			maxLength = 1024L * 1024L * size;
		} else if (maxFileLength.toLowerCase().endsWith("gb")) {
			int size = Integer.parseInt(maxFileLength
					.toLowerCase()
					.substring(
							0,
							maxFileLength.toLowerCase().indexOf("gb"))
					.trim());
			maxLength = 1024L * 1024L * 1024L * size;
		} else {
			int size = Integer
					.parseInt(maxFileLength
							.toLowerCase()
							.substring(
									0,
									maxFileLength.toLowerCase()
											.indexOf("kb"))
							.trim());
			maxLength = 1024L * size;
		}
		// Even "2gb" (2147483648) is one past the int range, so from 2gb upward the result is
		// clamped.
		if (maxLength > Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		else
			return (int) maxLength;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return userPassword;
	}

	// Null until loadConnector has run in buildBroker.
	public String getTcpURL() {
		return tcpConnectURL;
	}

	// Returns the configuration record, not the running BrokerService.
	public Broker getBroker() {
		return bro;
	}

	public boolean isStarted() {
		return brokerstarted;
	}

	// Reads URL and credentials outside the lock, so it gives usable values only after
	// buildBroker. Inside the lock a context is built only when none exists or the current one is
	// stopped; a running one is kept. The flag is then set in both cases. MQTransformException
	// passes through unchanged; any other exception is wrapped in one.
	public void buildCamelContext() {
		try {
			String url = getTcpURL();
			String username = getUserName();
			String password = getPassword();
			synchronized (this) {
				if(camelContext == null || !camelstarted)
					camelContext = RouterUtil.buildCamelContext(url, username,
						password, brokerId, "MQ");
				camelstarted = true;
			}
		} catch (MQTransformException e) {
			throw e;
		} catch (Exception e) {
			throw new MQTransformException(e);
		}
	}

	// Builds only when not started, but always pauses one second afterwards, even when the broker
	// was already running. An interrupt during the pause is only printed.
	public synchronized void start() {
		if(!brokerstarted)
			buildBroker();
		try {
			Thread.currentThread().sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void startCamel() {
		if(!camelstarted)
			buildCamelContext();
		
	}

	// Camel is stopped first, then the broker. The flag is cleared only when broker_.stop()
	// succeeds, so after a failure stop can be called again.
	public synchronized void stop() {
		stopCamel();
		if (brokerstarted) {			
			try {
				broker_.stop();
				brokerstarted = false;
				LOG.info("stoped broker succeed...............................");
			} catch (Exception e) {
				throw new MQTransformException(e);
			}
		}			
	}
	
	public synchronized void stopCamel() {
		if (camelstarted) {
			try {
				camelContext.stop();
				camelstarted = false;
				LOG.info("stoped camel succeed...............................");
			} catch (Exception e) {
				throw new MQTransformException(e);
			}
		}
	}

	// Prints where the class loader finds "jndi-camel.properties" on the classpath, or null when
	// it is absent.
	public static void main(String[] args) {
		System.out.println(MQHelper.class.getClassLoader().getResource(
				"jndi-camel.properties"));
	}

	public static void defaultSender(String[] args) {
		String uri = "tcp://localhost:61616";
		String text = "Hello World!";
		Connection connection = null;
		int idx = 0;
		String arg = args[0];
		if (arg.equals("-uri")) {
			if (args.length == 1) {
				printUsage();
				System.exit(1);
			}
			uri = args[1];
			idx += 2;
		}
		String queueName = args[idx];
		LOG.info("Connecting to: " + uri);
		LOG.info("Queue name is " + queueName);

		idx += 1;
		if (idx < args.length) {
			text = args[idx];
		}

		try {
			ConnectionFactory factory = new ActiveMQConnectionFactory("name",
					"password", uri);// 创建连接工厂，PS：参数设置不能为null，否则报错
			connection = factory.createConnection();// 创建连接
			Session session = connection.createSession(false,
					Session.AUTO_ACKNOWLEDGE);// 创建Session
			Destination destination = session.createQueue(queueName);// 创建Destination
			MessageProducer producer = session.createProducer(destination);// 创建消息发送者
			Message message = session.createTextMessage(text);// 创建消息
			producer.send(message);// 发送消息
		} catch (JMSException e) {
			LOG.info("Exception occurred: " + e.toString());

		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException e) {

				}
			}
		}
	}

	// Prints the argument form that defaultSender parses.
	protected static void printUsage() {
		System.out
				.println("Usage: java DefaultQueueSender [-uri <connection-uri>] <queue-name> [<message-body>]");
	}

	// Refuses to test a broker that is not started, then checks connectivity through
	// testConnection.
	public synchronized void test() {
		if(!brokerstarted) {
			throw new MQTransformException("Test MQServer failed: broker[" + brokerId + "] not started.");
		}
		try {
			testConnection();
		} catch (MQTransformException e) {
			throw e;
		}
		
	}
	
	// Only opens and closes one connection over the tcp URL with the helper's credentials; no
	// message is sent. Any failure becomes an MQTransformException naming the broker id, and close
	// errors are printed.
	public synchronized void testConnection() {
		Connection con = null;
		try {
			ConnectionFactory connectionFactory = JMXBrokerFacade.getInstanceActiveMQConnectionFactory(getTcpURL(), getUserName(), getPassword());
			if(connectionFactory !=null) {
				con = connectionFactory.createConnection();
			}
			
		} catch (Exception e) {				
			throw new MQTransformException("Test MQServer failed: broker[" + brokerId + "]: " + e.getMessage(), e);
		}finally {
		
			if(con != null) {
				try {
					con.close();
				} catch (JMSException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Checks the two started flags only; it opens no connection and does not contact the Camel
	// context.
	public synchronized void testCamel() {
		if(!brokerstarted) {
			throw new MQTransformException("Test MQServer failed: broker[" + brokerId + "] not started.");
		}
		
		if(!camelstarted) {
			throw new MQTransformException("Test MQServer failed: broker[" + brokerId + "]'s camel server not started.");
		}
	}
}
