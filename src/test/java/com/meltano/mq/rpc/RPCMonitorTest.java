/*
 * Drives one broker's whole lifecycle through a separate server process's broker and monitor
 * services. The broker is made persistent, started, checked by id and by name, listed, and given a
 * persistent message. It is then stopped and reset, which deletes its data folder, and started
 * again by name to show that the message is gone. Any failure prints the server's log before it is
 * rethrown, and the process is always stopped.
 */
package com.meltano.mq.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltano.mq.MQUtil;
import com.meltano.mq.broker.Broker;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A broker's lifecycle driven through the MQ server's monitor service, as the console drives it.
 */
public class RPCMonitorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void brokerStartsAnswersIsListedStopsAndIsReset() throws Exception {
		File dir = tmp.newFolder("server");
		MQServerProcess server = new MQServerProcess(dir, "");
		try {
			BrokerManagerInf brokers = MQUtil.getRPCService(server.addr("mq.brokerservice"), BrokerManagerInf.class);
			RPCMonitor monitor = MQUtil.getRPCService(server.addr("mq.monitorserivce"), RPCMonitor.class);
			int tcp = MQServerProcess.freePort();
			File data = new File(dir, "data");
			String id = String.valueOf(MQServerProcess.addBroker(brokers, "job", tcp, data));
			Broker broker = monitor.getBrokerByID(id);
			broker.setIS_PERSISTENT(1);
			// Persistence makes the message below go to the data folder, so the reset is what
			// removes it.
			brokers.modifyMQServer(broker);

			monitor.startMQServer(id);
			assertEquals(Arrays.asList(true, true), Arrays.asList(monitor.testMQServer(id), monitor.testMQServerByName("job")));
			List<BrokerInfo> running = monitor.queryBrokers();
			assertEquals(1, running.size());
			// The broker is listed under its own id and name, and the monitor reports the user
			// name and password that clients of it are given.
			assertEquals(Arrays.asList(id, "job", "system", "manager"), Arrays.asList(running.get(0).getBrokerid(),
					running.get(0).getBrokerName(), monitor.getMQUserName(id), monitor.getMQUserPassword(id)));
			ActiveMQConnectionFactory client = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + tcp);
			Connection connection = client.createConnection();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue("kept"));
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			producer.send(session.createTextMessage("until reset"));
			connection.close();

			monitor.stopMQServer(id);
			// Once stopped, the broker no longer answers by id, and no running broker is listed.
			assertEquals(Arrays.asList(false, 0), Arrays.asList(monitor.testMQServer(id), monitor.queryBrokers().size()));
			// Stopping keeps the data folder; only the reset below removes it.
			assertTrue(data.exists());
			monitor.resetMQService(id);
			assertFalse(data.exists());

			monitor.startMQServerByName("job");
			connection = client.createConnection();
			connection.start();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// No message arrives within a second, so the persistent message did not survive the
			// reset.
			assertNull(session.createConsumer(session.createQueue("kept")).receive(1000));
			connection.close();
			monitor.stopMQServerByName("job");
			assertFalse(monitor.testMQServerByName("job"));
		} catch (Throwable e) {
			// The server runs in its own process, so its log is the only place its side of a
			// failure shows.
			System.out.println(server.log());
			throw e;
		} finally {
			server.stop();
		}
	}
}
