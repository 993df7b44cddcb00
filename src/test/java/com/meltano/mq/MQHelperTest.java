/*
 * Starts real brokers through MQHelperFactory from records written with BrokerManagerImpl, and
 * checks from a JMS or JMX client on the loopback address that each stored setting takes effect:
 * extra connectors, authentication, per-broker group permissions, mirrored and virtual
 * destinations, memory and dead-letter policies, the four persistence stores, SSL stores and
 * network connectors. broker() creates a record on a free port and keeps that port in ports, where
 * client() later looks it up. start() and stop() maintain the started list, so the After method
 * stops whatever a test left running. send, receive and receivedWhileSent each open and close a
 * connection of their own.
 */
package com.meltano.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.BrokerServerService;
import com.meltano.mq.broker.MQGroup;
import com.meltano.mq.broker.MQUsers;
import com.meltano.mq.broker.MQ_CONNECTORS;
import com.meltano.mq.broker.MQ_MEM_CONF;
import com.meltano.mq.broker.MQ_MIRROR_TABLE;
import com.meltano.mq.broker.MQ_PERMISSIONS;
import com.meltano.mq.broker.bean.MQ_REAL_NODES;
import com.meltano.mq.broker.bean.MQ_VIRTUAL_NODES;
import com.meltano.mq.rpc.BrokerManagerImpl;
import com.meltano.mq.rpc.MQServerProcess;
import com.frameworkset.common.poolman.DBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A broker started by MQHelperFactory is built from every record MQHelper reads; each rule shows
 * in what a client on this machine sees.
 */
public class MQHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final BrokerManagerImpl m = new BrokerManagerImpl();
	private final BrokerServerService service = new BrokerServerService();
	/**
	 * Synchronized because the persistence test calls start, stop and client from pool threads.
	 */
	private final Map<String, Integer> ports = Collections.synchronizedMap(new HashMap<String, Integer>());
	private final List<String> started = Collections.synchronizedList(new ArrayList<String>());

	private interface Edit {
		void apply(Broker broker) throws Exception;
	}

	/** A startable broker record, changed by edit, with its tcp connector on a free port. */
	private String broker(String name, Edit edit) throws Exception {
		int port = MQServerProcess.freePort();
		// addBroker returns the new record's id; it is kept as a string because the service looks
		// brokers up by string id.
		String id = String.valueOf(MQServerProcess.addBroker(m, name, port, tmp.newFolder(name)));
		ports.put(id, port);
		Broker broker = service.getBrokerByID(id);
		// The edit changes the loaded record and modifyMQServer writes it back, so every setting
		// an edit makes is stored before the broker is started.
		edit.apply(broker);
		m.modifyMQServer(broker);
		return id;
	}

	private void start(String id) {
		MQHelperFactory.startMQServer(id);
		// The contains check keeps one entry per id when a broker is restarted, so stopStarted
		// stops it only once.
		if (!started.contains(id))
			started.add(id);
	}

	private void stop(String id) throws Exception {
		// Removed before the stop call, so a stop that throws still leaves the id out of the list
		// stopStarted works through.
		started.remove(id);
		MQHelperFactory.stopMQServer(id);
	}

	@After
	public void stopStarted() throws Exception {
		// Iterates over a copy because stop removes ids from started.
		for (String id : new ArrayList<String>(started))
			stop(id);
	}

	private ActiveMQConnectionFactory client(String id, String user, String password) {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(user, password, "tcp://127.0.0.1:" + ports.get(id));
		// With advisory watching off, the connection does not subscribe to advisory topics on its
		// own.
		factory.setWatchTopicAdvisories(false);
		return factory;
	}

	private ActiveMQConnectionFactory client(String id) {
		// Null user and password give an anonymous connection, which the auth test expects an
		// authenticating broker to refuse.
		return client(id, null, null);
	}

	private static void send(ActiveMQConnectionFactory factory, String queue, String text) throws JMSException {
		Connection connection = factory.createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue(queue));
			// Persistent delivery puts the message in the store, which the restart and reset
			// checks rely on.
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			producer.send(session.createTextMessage(text));
		} finally {
			connection.close();
		}
	}

	/** The text of the next message of the queue, null when none comes within the wait. */
	private static String receive(ActiveMQConnectionFactory factory, String queue, long wait) throws JMSException {
		Connection connection = factory.createConnection();
		try {
			// The connection must be started for the consumer to receive; sending needs no start.
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// receive returns null when the wait runs out, and text passes that null on.
			return text(session.createConsumer(session.createQueue(queue)).receive(wait));
		} finally {
			connection.close();
		}
	}

	/** What a consumer of destination, opened before the send, gets of a text sent to queue. */
	private static String receivedWhileSent(ActiveMQConnectionFactory consumerSide, Destination destination,
			ActiveMQConnectionFactory producerSide, String queue, String text, long wait) throws JMSException {
		Connection connection = consumerSide.createConnection();
		try {
			connection.start();
			// The consumer exists before the send, so a topic subscriber, which only gets messages
			// published while subscribed, can see the forwarded copy.
			MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(destination);
			send(producerSide, queue, text);
			return text(consumer.receive(wait));
		} finally {
			connection.close();
		}
	}

	private static String text(Message message) throws JMSException {
		// The cast assumes every message in these tests is a text message.
		return message == null ? null : ((TextMessage) message).getText();
	}

	/** True when the broker refuses the login or the send. */
	private static boolean refused(ActiveMQConnectionFactory factory, String queue) throws JMSException {
		try {
			send(factory, queue, "refused?");
			return false;
		} catch (JMSException e) {
			// Only a failure caused by a SecurityException counts as a refusal; any other JMS
			// failure is rethrown, so a broken broker does not pass as refusing.
			if (e.getCause() instanceof SecurityException)
				return true;
			throw e;
		}
	}

	private void addVirtualNode(String id, String name, String... realQueues) throws Exception {
		MQ_VIRTUAL_NODES virtual = new MQ_VIRTUAL_NODES();
		virtual.setBROKER_ID(Integer.parseInt(id));
		virtual.setNODE_NAME(name);
		// addVirtualNode returns the new node's id as a string; each real queue is then linked to
		// that id.
		int virtualId = Integer.parseInt(m.addVirtualNode(virtual));
		for (String queue : realQueues) {
			MQ_REAL_NODES real = new MQ_REAL_NODES();
			real.setVIRTUAL_NODEID(virtualId);
			real.setDESTINATION_NAME(queue);
			m.addRealNode(real);
		}
	}

	private int addUser(String id, String name, String password) {
		MQUsers user = new MQUsers();
		user.setBROKER_ID(Integer.parseInt(id));
		user.setUSER_NAME(name);
		user.setUSER_PASSWORD(password);
		return m.addMQUsers(user);
	}

	/**
	 * A user in a new group that holds one permission on a queue, and the admin permission on
	 * advisory topics that ActiveMQ 5.7 asks of every consumer.
	 */
	private void addUserWithPermission(String id, String user, String group, String queue, String op) throws Exception {
		int userId = addUser(id, user, "secret");
		MQGroup g = new MQGroup();
		g.setBROKER_ID(Integer.parseInt(id));
		g.setGROUP_NAME(group);
		// addMQGroup returns the new group's id, and the user joins that group by its id.
		m.addGroupUsers(String.valueOf(m.addMQGroup(g)), new String[] { String.valueOf(userId) });
		addPermission(id, group, "queue", queue, op);
		addPermission(id, group, "topic", "ActiveMQ.Advisory.>", "admin");
	}

	private void addPermission(String id, String group, String type, String name, String op) throws Exception {
		MQ_PERMISSIONS permission = new MQ_PERMISSIONS();
		permission.setBROKER_ID(id);
		permission.setGROUP_NAME(group);
		permission.setRESOURCE_TYPE(type);
		permission.setRES_NAME(name);
		permission.setRES_OP(op);
		m.addMQ_PERMISSIONS(permission);
	}

	private int addConnector(String id, String uri, String protocol) {
		MQ_CONNECTORS connector = new MQ_CONNECTORS();
		connector.setBROKER_ID(Integer.parseInt(id));
		// The connector name is the scheme before the first colon, for example nio for an nio URI.
		connector.setCONNECTOR_NAME(uri.substring(0, uri.indexOf(':')));
		connector.setCONNECTOR_URI(uri);
		connector.setCON_PROTOCOL(protocol);
		return m.addMQ_CONNECTORS(connector);
	}

	@Test
	public void everyConnectorOfTheRecordsTakesClients() throws Exception {
		String id = broker("connectors", b -> {
		});
		// a connector whose protocol was never given
		int nio = MQServerProcess.freePort();
		addConnector(id, "nio://127.0.0.1:" + nio, null);
		start(id);
		send(client(id), "q", "over tcp");
		// Sent over the record's tcp connector and read over the added nio one, so both must be
		// bound by the same broker.
		assertEquals("over tcp", receive(new ActiveMQConnectionFactory("nio://127.0.0.1:" + nio), "q", 5000));
	}

	@Test
	public void authenticationRefusesWrongPasswordsButNotTheBrokersOwnConnections() throws Exception {
		String id = broker("auth", b -> b.setUSE_AUTH(1));
		// no user named system any more: the broker's own connections keep their account
		MQUsers system = (MQUsers) m.getAllUser(id).get(0);
		system.setUSER_NAME("root");
		m.modifyMQUsers(system);
		addUser(id, "alice", "secret");
		// the real destinations are opened over the broker's own connection on start
		addVirtualNode(id, "all", "one");
		start(id);
		// The test expects this check of the started broker to pass with the renamed account.
		MQHelperFactory.testMQServer(id);
		send(client(id, "alice", "secret"), "q", "from alice");
		assertEquals("from alice", receive(client(id, "root", "manager"), "q", 5000));
		// nor does the code's built-in system/manager pair let anyone in
		assertEquals(Arrays.asList(true, true, true, true), Arrays.asList(refused(client(id, "alice", "wrong"), "q"),
				refused(client(id, "nobody", "secret"), "q"), refused(client(id), "q"), refused(client(id, "system", "manager"), "q")));
	}

	@Test
	public void permissionsOfTheBrokersOwnGroupsDecide() throws Exception {
		String id = broker("perm", b -> {
			b.setUSE_AUTH(1);
			b.setUSE_PERMISSION(1);
		});
		// On this broker alice may only read orders.
		addUserWithPermission(id, "alice", "readers", "orders", "read");
		// another broker's group of the same name may write there
		String other = broker("other", b -> {
		});
		// A write permission of a same-named group on another broker must not reach the group on
		// id.
		addUserWithPermission(other, "bob", "readers", "orders", "write");
		start(id);
		// The broker's system account is not renamed here, so it logs in as an ordinary user and
		// may write orders.
		ActiveMQConnectionFactory admin = client(id, "system", "manager");
		ActiveMQConnectionFactory alice = client(id, "alice", "secret");
		send(admin, "orders", "for alice");
		assertEquals("for alice", receive(alice, "orders", 5000));
		// alice is refused a write to orders while admin is not.
		assertEquals(Arrays.asList(true, false), Arrays.asList(refused(alice, "orders"), refused(admin, "orders")));
	}

	@Test
	public void mirroredQueuesAndVirtualDestinationsForward() throws Exception {
		String id = broker("forward", b -> b.setIS_USEMIRRQ(1));
		MQ_MIRROR_TABLE mirror = new MQ_MIRROR_TABLE();
		mirror.setBROKER_ID(Integer.parseInt(id));
		mirror.setMIRROR_NAME("mirror");
		mirror.setMIRROR_PREFIX("mirror.");
		m.addMirror(mirror);
		addVirtualNode(id, "all", "one", "two");
		start(id);
		// With mirrored queues on, a send to queue orders is copied to the topic named by the
		// mirror prefix followed by the queue name, mirror.orders.
		assertEquals("mirrored", receivedWhileSent(client(id), new ActiveMQTopic("mirror.orders"), client(id), "orders", "mirrored", 5000));
		// A send to the virtual destination all must reach each real queue linked to it.
		send(client(id), "all", "to each");
		assertEquals(Arrays.asList("to each", "to each"),
				Arrays.asList(receive(client(id), "one", 5000), receive(client(id), "two", 5000)));
	}

	@Test
	public void memoryPoliciesAndLimitsShowOverJmx() throws Exception {
		// The JMX port is taken up front so the edit can store it and the JMX client below can
		// connect to it.
		int jmx = MQServerProcess.freePort();
		String id = broker("limits", b -> {
			b.setMEM_MAXLIMIT("48mb");
			b.setIS_USEJMX(1);
			b.setJMX_CREATECON(1);
			b.setJMX_PORT(String.valueOf(jmx));
		});
		MQ_MEM_CONF policy = new MQ_MEM_CONF();
		policy.setBROKER_ID(Integer.parseInt(id));
		policy.setOBJECT_TYPE(MQHelper.TYPE_QUEUE);
		policy.setOBJECT_NAME("orders");
		policy.setMEM_LIMIT("2mb");
		policy.setPRODUCERFLOWCONTROL(0);
		policy.setDEAD_PREFIX("lost.");
		m.addMQ_MEM_CONF(policy);
		start(id);
		// a message given up by its consumer goes to the dead-letter queue of the policy
		send(client(id), "orders", "given up");
		ActiveMQConnectionFactory noRedelivery = client(id);
		// With zero redeliveries a single rollback makes the client give the message up, so the
		// broker moves it to the dead-letter queue.
		noRedelivery.getRedeliveryPolicy().setMaximumRedeliveries(0);
		Connection connection = noRedelivery.createConnection();
		try {
			connection.start();
			// A transacted session, so rollback returns the received message to the broker.
			Session session = connection.createSession(true, Session.SESSION_TRANSACTED);
			assertEquals("given up", text(session.createConsumer(session.createQueue("orders")).receive(5000)));
			session.rollback();
		} finally {
			connection.close();
		}
		// The dead-letter queue name is the policy prefix plus the queue name: lost. followed by
		// orders.
		assertEquals("given up", receive(client(id), "lost.orders", 5000));

		JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmx + "/jmxrmi"));
		try {
			MBeanServerConnection mbeans = connector.getMBeanServerConnection();
			ObjectName broker = new ObjectName("org.apache.activemq:BrokerName=limits,Type=Broker");
			ObjectName orders = new ObjectName("org.apache.activemq:BrokerName=limits,Type=Queue,Destination=orders");
			// Expected values in bytes: 48mb is 48 << 20 = 50331648; the store and temp limits,
			// which the edit leaves unset, read 1 << 30 and 100 << 20; the queue's 2mb is 2 << 20
			// = 2097152; flow control is false from the policy's 0.
			assertEquals(Arrays.asList(48L << 20, 1L << 30, 100L << 20, 2L << 20, false), Arrays.asList(
					mbeans.getAttribute(broker, "MemoryLimit"), mbeans.getAttribute(broker, "StoreLimit"),
					mbeans.getAttribute(broker, "TempLimit"), mbeans.getAttribute(orders, "MemoryLimit"),
					mbeans.getAttribute(orders, "ProducerFlowControl")));
		} finally {
			connector.close();
		}
	}

	@Test
	public void persistentMessagesSurviveARestartInEachStore() throws Exception {
		Map<Integer, String> brokers = new LinkedHashMap<Integer, String>();
		for (int type : new int[] { MQHelper.DB_PERSISTENT_TYPE, MQHelper.FILE_PERSISTENT_TYPE, MQHelper.KAHA_PERSISTENT_TYPE,
				MQHelper.KAHA_DB_PERSISTENT_TYPE })
			brokers.put(type, broker("store" + type, b -> {
				b.setIS_PERSISTENT(1);
				b.setPERSISTENT_TYPE(type);
				b.setPA_DATASOURCE("mq-ds");
			}));
		// each store in a thread of its own: a broker takes seconds to stop
		ExecutorService threads = Executors.newFixedThreadPool(brokers.size());
		try {
			List<Future<String>> kept = new ArrayList<Future<String>>();
			for (String id : brokers.values())
				kept.add(threads.submit(() -> {
					// Each thread starts its broker, stores kept and reset, restarts it and must
					// read kept back; reset stays in the store for the reset check.
					start(id);
					send(client(id), "kept", "kept");
					send(client(id), "reset", "reset");
					stop(id);
					start(id);
					String received = receive(client(id), "kept", 5000);
					stop(id);
					return received;
				}));
			// get rethrows a failure in any thread as an ExecutionException, failing the test.
			for (Future<String> received : kept)
				assertEquals("kept", received.get());
		} finally {
			// shutdown comes after every future was read, so all tasks have ended by then.
			threads.shutdown();
		}
		// each kind's own files in DATADIRECTORY: the JDBC store's journal, KahaDB, Kaha
		String[] files = { "journal", "db.data", "index-queue-data", "db.data" };
		// files is indexed by the type constant itself, so the four constants must lie in 0 to 3.
		for (Map.Entry<Integer, String> broker : brokers.entrySet())
			assertTrue(new File(service.getBrokerByID(broker.getValue()).getDATADIRECTORY(), files[broker.getKey()]).exists());
		// the JDBC store keeps its messages in the tables of the pool PA_DATASOURCE names; a reset
		// clears them and the data directory
		assertEquals(1, messagesInTheJdbcStore());
		// The one stored message counted above is reset, since kept was consumed after the
		// restart.
		String jdbc = brokers.get(MQHelper.DB_PERSISTENT_TYPE);
		service.resetMQService(jdbc);
		assertEquals(0, messagesInTheJdbcStore());
		// The reset also removes the data directory itself.
		assertFalse(new File(service.getBrokerByID(jdbc).getDATADIRECTORY()).exists());
		start(jdbc);
		// A one-second wait suffices: null shows the reset message is gone.
		assertNull(receive(client(jdbc), "reset", 1000));
	}

	private static int messagesInTheJdbcStore() throws Exception {
		DBUtil db = new DBUtil();
		// Queries through the pool named mq rather than the default one.
		db.executeSelect("mq", "select count(1) from activemq_msgs");
		return db.getInt(0, 0);
	}

	@Test
	public void sslConnectorUsesTheBrokersStores() throws Exception {
		File dir = tmp.newFolder("keys");
		File ks = new File(dir, "broker.ks");
		File ts = new File(dir, "broker.ts");
		// A self-signed RSA key pair valid for two days, its CN the loopback address the client
		// connects to.
		keytool("-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-keystore",
				ks.getPath(), "-storepass", "kspass", "-keypass", "kspass");
		// the client's trust store holds the broker's certificate
		KeyStore key = KeyStore.getInstance("PKCS12");
		// Read as PKCS12, the store type keytool writes by default on the Java versions that have
		// readAllBytes, which keytool() uses.
		try (FileInputStream in = new FileInputStream(ks)) {
			key.load(in, "kspass".toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		// load with nulls creates an empty store to receive the certificate.
		trust.load(null, null);
		trust.setCertificateEntry("broker", key.getCertificate("broker"));
		try (FileOutputStream out = new FileOutputStream(ts)) {
			trust.store(out, "tspass".toCharArray());
		}
		String id = broker("ssl", b -> {
		});
		Broker broker = service.getBrokerByID(id);
		broker.setSSL_KS(ks.getPath());
		broker.setSSL_TS(ts.getPath());
		broker.setSSL_KSPASSWORD("kspass");
		broker.setSSL_TSPASSWORD("tspass");
		broker.setSSL_DIRECTORY(new File(dir, "ssl").getPath());
		broker.setUSE_SSL(1);
		m.modifyNodeWithKSandTS(broker, 0, 0, "success", "success", null, null);
		int port = MQServerProcess.freePort();
		addConnector(id, "ssl://127.0.0.1:" + port, "ssl");
		start(id);
		ActiveMQSslConnectionFactory ssl = new ActiveMQSslConnectionFactory("ssl://127.0.0.1:" + port);
		// The trust store is passed as a file URI.
		ssl.setTrustStore(ts.toURI().toString());
		ssl.setTrustStorePassword("tspass");
		send(ssl, "q", "over ssl");
		// Read back over plain tcp, so the ssl connector must feed the same broker.
		assertEquals("over ssl", receive(client(id), "q", 5000));
	}

	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/keytool");
		cmd.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output is drained before waitFor so a full pipe cannot block keytool, and it becomes the
		// failure message if keytool exits non-zero.
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(out, 0, process.waitFor());
	}

	@Test
	public void networkConnectorOfTheParamsForwardsToTheOtherBroker() throws Exception {
		String remote = broker("remote", b -> {
		});
		String local = broker("local", b -> {
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("USE_CLUSTER", "true");
		// A static discovery URI pointing at the remote broker's tcp port.
		params.put("uri", "static:(tcp://127.0.0.1:" + ports.get(remote) + ")");
		// The params are stored for the local broker under the network-connector key.
		m.insertConParams("smc.paramshandler", Integer.parseInt(local), params, "mq.networkconnector.params");
		start(remote);
		start(local);
		// The consumer on remote exists before the send, giving the bridge demand to forward to;
		// the longer wait leaves time for the bridge to connect.
		assertEquals("over the bridge", receivedWhileSent(client(remote), new ActiveMQQueue("forwarded"), client(local), "forwarded",
				"over the bridge", 10000));
	}
}
