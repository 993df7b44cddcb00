/*
 * Each public method passes the node name, an optional client id and a transaction flag to one
 * private builder. That builder looks up the node, then its factory, configures a BaseClientHelper
 * and starts a new MQClient on it.
 */
package com.meltano.mq.client;

import com.meltano.mq.MQClient;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.client.bean.MQNode;
import com.meltano.mq.client.bean.MQNodeFactory;
import com.meltano.mq.client.impl.MQNodeFactoryManagerImpl;
import com.meltano.mq.client.impl.MQNodeManagerImpl;

import org.apache.activemq.web.BaseClientHelper;
import org.frameworkset.spi.BaseSPIManager;

/**
 * 按节点名称构建已启动的MQClient：节点及其连接工厂取自mq_node和MQ_NODE_FACTORY
 */
public class ClientService {

	public static MQClient buildMQClient(String nodeName) throws MQServiceException {
		return buildMQClient(nodeName, null, false);
	}

	public static MQClient buildMQClient(String nodeName, String clientID) throws MQServiceException {
		return buildMQClient(nodeName, clientID, false);
	}

	public static MQClient buildTransactionMQClient(String nodeName) throws MQServiceException {
		return buildMQClient(nodeName, null, true);
	}

	public static MQClient buildTransactionMQClient(String nodeName, String clientID) throws MQServiceException {
		return buildMQClient(nodeName, clientID, true);
	}

	/**
	 * 本机的clientID前缀，同一机器上每次相同，以便持久订阅在重启后仍能接续
	 */
	public static String buildUniqClientID() {
		// The text is the machine_identity property, or "unknown" when the property is not set,
		// followed by "_".
		return BaseSPIManager.getProperty("machine_identity", "unknown") + "_";
	}

	private static MQClient buildMQClient(String nodeName, String clientID, boolean transaction) throws MQServiceException {
		// Node first, because the factory is looked up by the node's node_factory_id.
		MQNode node = new MQNodeManagerImpl().getByNameMQNode(nodeName);
		if (node == null)
			throw new MQServiceException("目标节点[" + nodeName + "]不存在");
		MQNodeFactory factory = new MQNodeFactoryManagerImpl().getByIdMQNodeFactory(node.getNode_factory_id());
		if (factory == null)
			throw new MQServiceException("目标节点[" + nodeName + "]的连接工厂不存在");
		// The client id and transaction flag must be set before init, which runs before start.
		BaseClientHelper helper = new BaseClientHelper(node, factory);
		helper.setClientID(clientID);
		helper.setTransaction(transaction);
		helper.init();
		MQClient client = new MQClient();
		try {
			client.start(helper);
		} catch (Exception e) {
			// Only failures from start are wrapped here. Lookup failures are reported by the two
			// checks above.
			throw new MQServiceException(e);
		}
		return client;
	}
}
