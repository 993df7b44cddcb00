package com.meltano.mq.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltano.mq.MQHelperFactory;
import com.meltano.mq.MQTransformException;
import com.meltano.mq.MQUtil;
import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.MQ_CONNECTORS;
import com.meltano.mq.broker.MQ_ROUTERS;

import java.net.ServerSocket;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 4 beside a broker: the broker's route rules, written through BrokerManagerImpl, run in its
 * Camel context, started, tested and stopped through the bean mq.monitorserivce of this JVM
 * (RPCMonitorImpl in-process; RPCServerTest covers the RPC transport).
 */
public class CamelBesideBrokerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final BrokerFixtures f = new BrokerFixtures();
	private final BrokerManagerImpl m = f.manager;

	private MQ_ROUTERS rule(int owner, String ownerType, int order, String regular, String imports) {
		MQ_ROUTERS rule = f.rule(owner, ownerType, "r" + order, order);
		rule.setROUTER_REGULAR(regular);
		rule.setIMPORTCLASS(imports);
		return rule;
	}

	@Test
	public void rulesMoveMessagesBesideTheBroker() throws Exception {
		int id = f.addBroker("camel");
		String sid = String.valueOf(id);
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		MQ_CONNECTORS connector = m.getMQ_CONNECTORS(sid).get(0);
		connector.setCONNECTOR_URI("tcp://127.0.0.1:" + port);
		m.modifyMQ_CONNECTORS(connector);
		Broker broker = f.listed(id);
		broker.setDATADIRECTORY(tmp.newFolder("data").getPath());
		m.modifyMQServer(broker);
		// a to b, then b to c through an imported class; an invalid broken rule, and a router
		// server's rule whose owner id is this broker's id, are not loaded
		int ab = m.addMqRouter(rule(id, "MQ", 1, "from(\"activemq:queue:a\").to(\"activemq:queue:b\");", null));
		m.addMqRouter(rule(id, "MQ", 2, "from(\"activemq:queue:b\").transform(SimpleBuilder.simple(\"${body} world\"))"
				+ ".to(\"activemq:queue:c\");", "import org.apache.camel.builder.SimpleBuilder;"));
		MQ_ROUTERS invalid = rule(id, "MQ", 3, "from(", null);
		invalid.setISVALID(0);
		m.addMqRouter(invalid);
		m.addMqRouter(rule(id, "CAMEL", 1, "from(\"left:queue:a\").to(\"right:queue:b\");", null));

		RPCMonitor monitor = MQUtil.getRPCService("mq.monitorserivce", RPCMonitor.class);
		monitor.startMQServer(sid);
		Connection con = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
		try {
			assertFalse(monitor.testMQServerCamel(sid));
			monitor.startMQServerCamel(sid);
			assertTrue(monitor.testMQServerCamel(sid));
			con.start();
			Session s = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			s.createProducer(s.createQueue("a")).send(s.createTextMessage("hello"));
			assertEquals("hello world", ((TextMessage) s.createConsumer(s.createQueue("c")).receive(10000)).getText());
			monitor.stopMQServerCamel(sid);
			assertFalse(monitor.testMQServerCamel(sid));

			// a valid rule that does not build keeps the context stopped
			MQ_ROUTERS broken = m.getMQ_ROUTERSById(String.valueOf(ab));
			broken.setROUTER_REGULAR("from(\"activemq:queue:a\").too(\"activemq:queue:b\");");
			m.modifyMQ_ROUTERS(broken);
			try {
				monitor.startMQServerCamel(sid);
				fail();
			} catch (MQTransformException expected) {
			}
			assertFalse(monitor.testMQServerCamel(sid));
		} finally {
			con.close();
			MQHelperFactory.getMQHelper(sid).stop();
		}
	}
}
