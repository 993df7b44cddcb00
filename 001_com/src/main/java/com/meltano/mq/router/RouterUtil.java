/*
 * Each builder creates a new DefaultCamelContext and registers JMS components on it first, then
 * hands the context to start, which adds the routes through CamelRouter.excuteRouter and only then
 * starts it. The returned context is already running.
 */
package com.meltano.mq.router;

import com.meltano.mq.CamelException;
import com.meltano.mq.broker.BrokerServerService;
import com.meltano.mq.broker.CamelRouter;
import com.meltano.mq.broker.MQ_ROUTERS;
import com.meltano.mq.broker.RouterServerService;
import com.meltano.mq.client.MqRouterNode;
import com.meltano.mq.client.MqRouterNodeService;

import java.util.List;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.camel.CamelContext;
import org.apache.camel.component.jms.JmsComponent;
import org.apache.camel.impl.DefaultCamelContext;

/**
 * 构建并启动camel上下文：装配jms组件和属主的有效路由规则
 */
public class RouterUtil {
	/**
	 * mq服务器旁的路由：组件activemq连接到该服务器
	 */
	public static CamelContext buildCamelContext(String tcpUrl, String user, String pwd, String brokerId,
			String ownerType) throws Exception {
		CamelContext context = new DefaultCamelContext();
		// Every route of this broker reaches it through the component name "activemq", with
		// auto-acknowledge sessions.
		context.addComponent("activemq", JmsComponent.jmsComponentAutoAcknowledge(new ActiveMQConnectionFactory(user, pwd, tcpUrl)));
		return start(context, new BrokerServerService().getMQ_ROUTERS(brokerId));
	}

	/**
	 * 路由服务器：每个路由节点为一个以节点名称命名的jms组件
	 */
	public static CamelContext buildCamelContext(String serverId, String ownerType) throws Exception {
		// Throws CamelException before any context is created when the server id is unknown.
		if (new RouterServerService().getRouterServerById(serverId) == null)
			throw new CamelException("Start router server failed: server[" + serverId + "] not exist.");
		CamelContext context = new DefaultCamelContext();
		List<MqRouterNode> nodes = new MqRouterNodeService().getExistRouterNode(serverId, ownerType);
		// A null node list just registers no components.
		if (nodes != null)
			for (MqRouterNode node : nodes)
				context.addComponent(node.getNODE_NAME(), JmsComponent.jmsComponentAutoAcknowledge(
						new ActiveMQConnectionFactory(node.getUSER_NAME(), node.getUSER_PASSWORD(), node.getSERVER_URL())));
		return start(context, new RouterServerService().getRouterServerList(serverId, ownerType));
	}

	private static CamelContext start(CamelContext context, List<MQ_ROUTERS> routers) throws Exception {
		// With a null route list an empty context is still started.
		if (routers != null)
			CamelRouter.excuteRouter(context, routers);
		context.start();
		return context;
	}
}
