/*
 * Stores a router server with two JMS nodes on one embedded broker and a route rule from one to
 * the other, then starts and stops it through CamelHelperFactory by name, by id from two threads,
 * and with stopAllRouterServers. After each step it checks isCamelstarted, and it checks that
 * messages move only while the server runs. The second test expects CamelException for an unknown
 * name or id.
 */
package com.meltano.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltano.mq.broker.MQ_ROUTERS;
import com.meltano.mq.broker.MQ_ROUTERSService;
import com.meltano.mq.broker.RouterServerService;
import com.meltano.mq.broker.bean.RouterServer;
import com.meltano.mq.client.MqNode;
import com.meltano.mq.client.MqNodeService;
import com.meltano.mq.client.MqRouterNodeService;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

/**
 * Job 4 on a router server: its rules run between the JMS components of its router nodes, started
 * and stopped through CamelHelperFactory by name and by id.
 */
public class RouterServerTest {
	/**
	 * Stores an MqNode pointing at the broker URL and returns its id as a string, the form
	 * addRouterNodeInBroker takes.
	 */
	private static String node(String name, String url) throws Exception {
		MqNode node = new MqNode();
		node.setNODE_NAME(name);
		node.setSERVER_URL(url);
		node.setDEST_TYPE(2);
		return String.valueOf(new MqNodeService().addNode(node));
	}

	@Test
	public void aRouterServerByNameMovesMessagesBetweenItsNodes() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the system choose a port; the publishable string is the URL both the test
		// client and the nodes use.
		String url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
		broker.start();
		Connection con = new ActiveMQConnectionFactory(url).createConnection();
		try {
			RouterServer server = new RouterServer();
			server.setSERVER_NAME("r1");
			int id = new RouterServerService().addRouterServer(server);
			String sid = String.valueOf(id);
			// The rule below refers to the two nodes by these names, left and right.
			new MqRouterNodeService().addRouterNodeInBroker(sid, new String[] { node("left", url), node("right", url) },
					MQ_ROUTERSService.OWNER_CAMEL);
			MQ_ROUTERS rule = new MQ_ROUTERS();
			rule.setOWNER(id);
			rule.setOWNER_TYPE(MQ_ROUTERSService.OWNER_CAMEL);
			rule.setROUTER_NAME("xy");
			// A route from queue x through node left to queue y through node right.
			rule.setROUTER_REGULAR("from(\"left:queue:x\").to(\"right:queue:y\");");
			rule.setISVALID(1);
			new MQ_ROUTERSService().addNode(rule);

			CamelHelperFactory.startCamelByName("r1");
			assertTrue(CamelHelperFactory.isCamelstarted(sid));
			con.start();
			Session s = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			s.createProducer(s.createQueue("x")).send(s.createTextMessage("hello"));
			// The ten-second wait gives the route time to start consuming.
			assertEquals("hello", ((TextMessage) s.createConsumer(s.createQueue("y")).receive(10000)).getText());
			CamelHelperFactory.stopCamelByName("r1");
			assertFalse(CamelHelperFactory.isCamelstarted(sid));
			// started by id from two threads at once, then all stopped
			Thread other = new Thread(() -> CamelHelperFactory.startCamel(sid));
			other.start();
			CamelHelperFactory.startCamel(sid);
			other.join();
			assertTrue(CamelHelperFactory.isCamelstarted(sid));
			CamelHelperFactory.stopAllRouterServers();
			assertFalse(CamelHelperFactory.isCamelstarted(sid));
			// stopped, the server no longer moves messages
			s.createProducer(s.createQueue("x")).send(s.createTextMessage("stays"));
			// With the route stopped, the message is still on x for this consumer.
			assertEquals("stays", ((TextMessage) s.createConsumer(s.createQueue("x")).receive(10000)).getText());
		} finally {
			con.close();
			broker.stop();
		}
	}

	@Test
	public void unknownRouterServersAreRefused() {
		// Runs twice, by name and then by id; each must throw CamelException.
		for (int i = 0; i < 2; i++)
			try {
				if (i == 0)
					CamelHelperFactory.startCamelByName("nope");
				else
					CamelHelperFactory.startCamel("999");
				fail();
			} catch (CamelException expected) {
			}
		// A refused start leaves the id not marked as started.
		assertFalse(CamelHelperFactory.isCamelstarted("999"));
	}
}
