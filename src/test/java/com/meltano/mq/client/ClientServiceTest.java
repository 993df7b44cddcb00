/*
 * Starts one embedded broker per class that checks user and password and listens on tcp and ssl.
 * It then stores a CA record, factories and nodes pointing at that broker, so ClientService can
 * build clients by node name. Each test builds clients from those nodes, sends messages, listens
 * through a Collector or an inline listener, and stops what it built. keytool creates the key and
 * trust stores at setup, and the same files serve both the broker and the client CA record.
 */
package com.meltano.mq.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltano.mq.MQClient;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.client.bean.MQNode;
import com.meltano.mq.client.bean.MQNodeFactory;
import com.meltano.mq.client.impl.MQNodeFactoryManagerImpl;
import com.meltano.mq.client.impl.MQNodeManagerImpl;
import com.meltano.mq.transfer.receive.BaseWrapMessageListener;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.SslContext;
import org.apache.activemq.security.AuthenticationUser;
import org.apache.activemq.security.SimpleAuthenticationPlugin;
import org.apache.activemq.web.BaseClientHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 10: clients built by ClientService for configured nodes, against an embedded broker that
 * checks user and password and listens on tcp and ssl.
 */
public class ClientServiceTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static BrokerService broker;

	/**
	 * Binds port 0 so the system picks a free port, then releases it for the broker to use.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Reading all output keeps keytool from blocking on a full pipe before waitFor returns.
		p.getInputStream().readAllBytes();
		// A failing command fails setup, with its arguments in the failure message.
		assertEquals(Arrays.toString(args), 0, p.waitFor());
	}

	private static KeyStore load(File f, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(f);
		ks.load(in, password.toCharArray());
		in.close();
		return ks;
	}

	/**
	 * Saves a factory that logs in as "system" with the given password. A CA id turns SSL on and
	 * null leaves it off. Returns the new factory id.
	 */
	private static String factory(String name, String url, String password, String type, String caId) {
		MQNodeFactory f = new MQNodeFactory();
		f.setNode_factory_name(name);
		f.setServer_url(url);
		f.setUse_auth(1);
		f.setUser_name("system");
		f.setUser_password(password);
		f.setFactory_type(type);
		f.setUse_ssl(caId == null ? 0 : 1);
		f.setCa_id(caId);
		return new MQNodeFactoryManagerImpl().addMQNodeFactory(f);
	}

	private static void node(String name, String factoryId, int destType, String destination) {
		MQNode n = new MQNode();
		n.setNode_name(name);
		n.setNode_factory_id(factoryId);
		n.setDest_type(destType);
		n.setDestination(destination);
		n.setIspersistent(1);
		new MQNodeManagerImpl().addMQNode(n);
	}

	@BeforeClass
	public static void startBroker() throws Exception {
		File ks = new File(tmp.getRoot(), "broker.ks");
		File cer = new File(tmp.getRoot(), "broker.cer");
		File ts = new File(tmp.getRoot(), "client.ts");
		keytool("-genkeypair", "-keyalg", "RSA", "-alias", "broker", "-dname", "CN=127.0.0.1", "-validity", "2",
				"-storetype", "JKS", "-keystore", ks.getPath(), "-storepass", "kspass", "-keypass", "kspass");
		keytool("-exportcert", "-alias", "broker", "-keystore", ks.getPath(), "-storepass", "kspass", "-file", cer.getPath());
		keytool("-importcert", "-noprompt", "-alias", "broker", "-file", cer.getPath(), "-storetype", "JKS",
				"-keystore", ts.getPath(), "-storepass", "tspass");

		broker = new BrokerService();
		broker.setBrokerName("clienttest");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		SimpleAuthenticationPlugin auth = new SimpleAuthenticationPlugin();
		// Only system/manager is accepted, so the "bad" factory's wrong password cannot connect.
		auth.setUsers(Arrays.asList(new AuthenticationUser("system", "manager", "admins")));
		broker.setPlugins(new BrokerPlugin[] { auth });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(ks, "kspass"), "kspass".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load(ts, "tspass"));
		broker.setSslContext(new SslContext(kmf.getKeyManagers(), tmf.getTrustManagers(), null));
		String tcp = "tcp://127.0.0.1:" + freePort();
		String ssl = "ssl://127.0.0.1:" + freePort();
		// Both connectors use the ports found just above.
		broker.addConnector(tcp);
		broker.addConnector(ssl);
		broker.start();
		broker.waitUntilStarted();

		Client_CA ca = new Client_CA();
		ca.setCA_NAME("testca");
		ca.setKS_FILE(ks.getPath());
		ca.setTS_FILE(ts.getPath());
		ca.setKS_PASSWORD("kspass");
		ca.setTS_PASSWORD("tspass");
		ca.setCA_KSORIN_NAME("client.ks");
		ca.setCA_TSORIN_NAME("client.ts");
		ca.setCA_DATE(new Date());
		// The client CA holds the broker's own key store and the trust store that contains its
		// certificate, so ssl clients both present and trust that key.
		int caId = new Client_CAService().addNode(ca);

		String plain = factory("plain", tcp, "manager", MQNodeFactory.FACTORY_CMQ, null);
		node("queuenode", plain, BaseClientHelper.TYPE_QUEUE, "test.queue");
		node("txnode", plain, BaseClientHelper.TYPE_QUEUE, "test.tx");
		node("topicnode", plain, BaseClientHelper.TYPE_TOPIC, "test.topic");
		// The TLQ factory points at the same tcp connector as the plain one.
		node("tlqnode", factory("tlq", tcp, "manager", MQNodeFactory.FACTORY_TLQ, null), BaseClientHelper.TYPE_QUEUE, "test.tlq");
		node("sslnode", factory("ssl", ssl, "manager", MQNodeFactory.FACTORY_CMQ, String.valueOf(caId)), BaseClientHelper.TYPE_QUEUE, "test.ssl");
		node("badpassword", factory("bad", tcp, "wrong", MQNodeFactory.FACTORY_CMQ, null), BaseClientHelper.TYPE_QUEUE, "test.bad");
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	/** Collects what a listener receives. */
	static class Collector extends BaseWrapMessageListener {
		/**
		 * Unbounded queue: the listener thread adds messages and the test thread polls them.
		 */
		final BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();

		public void onMessage(Message message) {
			got.add(message);
		}

		Message next() throws InterruptedException {
			// Waits up to five seconds and returns null on timeout.
			return got.poll(5, TimeUnit.SECONDS);
		}

		String nextText() throws Exception {
			Message m = next();
			// Returns null when nothing arrived, so a failed assertEquals shows null instead of a
			// cast error.
			return m == null ? null : ((TextMessage) m).getText();
		}
	}

	/** A queue and a topic node, and queue nodes whose factories use ssl and the TLQ type. */
	@Test
	public void sendAndReceiveOnEachKindOfNode() throws Exception {
		for (String nodeName : new String[] { "queuenode", "topicnode", "sslnode", "tlqnode" }) {
			// The receiver is registered before anything is sent, so on the topic node it is
			// already subscribed when the messages are published.
			MQClient receiver = ClientService.buildMQClient(nodeName);
			Collector c = new Collector();
			receiver.setMessageListener(c);
			MQClient sender = ClientService.buildMQClient(nodeName);
			sender.send("hello " + nodeName);
			// Property names and values pair up by index.
			sender.send("with properties", new String[] { "k1", "k2" }, new String[] { "v1", "v2" });
			// A message built from the sender's own template and sent as a finished object.
			TextMessage m = sender.getJMSReceiverTemplate().createTextMessage("a message");
			m.setStringProperty("kind", "object");
			sender.send(m);

			// On each node, messages are expected in the order they were sent.
			assertEquals("hello " + nodeName, c.nextText());
			Message withProps = c.next();
			assertEquals("with properties", ((TextMessage) withProps).getText());
			assertEquals("v2", withProps.getStringProperty("k2"));
			Message last = c.next();
			assertEquals("a message", ((TextMessage) last).getText());
			assertEquals("object", last.getStringProperty("kind"));
			sender.stop();
			receiver.stop();
		}
	}

	@Test
	public void durableSubscriberGetsWhatWasSentWhileStopped() throws Exception {
		// The second argument is kept with the client, and the start(null) call at the end reuses
		// it.
		MQClient subscriber = ClientService.buildMQClient("topicnode", "durable");
		Collector first = new Collector();
		// Restarting with the same subscription name, "me", is what delivers the message missed
		// while stopped.
		subscriber.subscriberTopic("me", first);
		MQClient sender = ClientService.buildMQClient("topicnode");
		sender.send("online");
		assertEquals("online", first.nextText());
		subscriber.stop();
		assertTrue(subscriber.isStop());

		sender.send("while stopped");
		subscriber.restart();
		Collector second = new Collector();
		subscriber.subscriberTopic("me", second);
		assertEquals("while stopped", second.nextText());
		// The first collector receives nothing more after stop.
		assertNull(first.got.poll());
		sender.stop();
		subscriber.stop();
		// start without a client reuses the stored one
		subscriber.start(null);
		assertFalse(subscriber.isStop());
		subscriber.stop();
	}

	@Test
	public void rolledBackMessageComesAgainCommittedOneDoesNot() throws Exception {
		// Transacted sender: the message reaches the queue only after commit.
		MQClient sender = ClientService.buildTransactionMQClient("txnode");
		sender.send("tx");
		sender.commit();
		final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		MQClient receiver = ClientService.buildTransactionMQClient("txnode");
		// The first delivery is rolled back and the flagged redelivery is committed, using the
		// commit and rollback methods inherited from BaseWrapMessageListener.
		receiver.setMessageListener(new BaseWrapMessageListener() {
			public void onMessage(Message message) {
				try {
					boolean again = message.getJMSRedelivered();
					seen.add(((TextMessage) message).getText() + (again ? " again" : ""));
					if (again)
						commit();
					else
						rollback();
				} catch (JMSException e) {
					seen.add(e.toString());
				}
			}
		});
		assertEquals("tx", seen.poll(5, TimeUnit.SECONDS));
		assertEquals("tx again", seen.poll(5, TimeUnit.SECONDS));
		// Two quiet seconds show the committed redelivery does not arrive again.
		assertNull(seen.poll(2, TimeUnit.SECONDS));
		receiver.stop();
		sender.stop();
	}

	@Test
	public void unknownNodeAndWrongPasswordFail() throws Exception {
		// An unknown node name and an authentication failure both surface from buildMQClient as
		// MQServiceException.
		for (String nodeName : new String[] { "nosuchnode", "badpassword" }) {
			try {
				ClientService.buildMQClient(nodeName);
				fail(nodeName);
			} catch (MQServiceException expected) {
			}
		}
	}
}
