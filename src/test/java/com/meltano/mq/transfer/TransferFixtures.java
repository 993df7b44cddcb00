package com.meltano.mq.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.meltano.mq.MQClient;
import com.meltano.mq.client.bean.MQNode;
import com.meltano.mq.client.bean.MQNodeFactory;
import com.meltano.mq.client.impl.MQNodeFactoryManagerImpl;
import com.meltano.mq.client.impl.MQNodeManagerImpl;
import com.meltano.mq.transfer.message.Segment;
import com.meltano.mq.transfer.receive.BaseWrapMessageListener;
import com.meltano.mq.transfer.receive.DefaultMessageProcessor;
import com.meltano.mq.transfer.receive.FaultChecker;
import com.meltano.mq.transfer.receive.MonitorWorker;
import com.meltano.mq.transfer.send.ResumerBrokerSend;
import com.meltano.mq.transfer.send.SendBigData;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.BytesMessage;
import javax.jms.Message;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.web.BaseClientHelper;
import org.frameworkset.log.Logger;
import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * What the big-file tests share: an embedded broker on 127.0.0.1 with client nodes on it, a
 * receiving processor that writes into a folder, test files, and waiting for files and rows.
 */
public abstract class TransferFixtures {
	public static final Logger LOG = new ResumerBrokerSend.ResumerLogger();
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	protected static BrokerService broker;
	protected static int port;

	/** A broker on a free port, keeping its messages in dataDir unless that is null. */
	protected static void startBroker(File dataDir) throws Exception {
		if (port == 0) {
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
		}
		broker = new BrokerService();
		broker.setBrokerName("transfer");
		broker.setUseJmx(false);
		broker.setPersistent(dataDir != null);
		if (dataDir != null)
			broker.setDataDirectoryFile(dataDir);
		broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
		broker.waitUntilStarted();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	/** A node named name on a queue (or a topic) of the broker. */
	protected static void node(String name, boolean topic) {
		MQNodeFactory f = new MQNodeFactory();
		f.setNode_factory_name(name + "factory");
		f.setServer_url("tcp://127.0.0.1:" + port);
		f.setUse_auth(0);
		f.setFactory_type(MQNodeFactory.FACTORY_CMQ);
		f.setUse_ssl(0);
		MQNode n = new MQNode();
		n.setNode_name(name);
		n.setNode_factory_id(new MQNodeFactoryManagerImpl().addMQNodeFactory(f));
		n.setDest_type(topic ? BaseClientHelper.TYPE_TOPIC : BaseClientHelper.TYPE_QUEUE);
		n.setDestination(name + ".dest");
		n.setIspersistent(1);
		new MQNodeManagerImpl().addMQNode(n);
	}

	/** A file of size random bytes in the temporary folder. */
	protected static File file(String name, int size) throws Exception {
		byte[] content = new byte[size];
		new Random(size).nextBytes(content);
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), content);
		return f;
	}

	/** Waits up to 20 s for received to have the bytes of sent. */
	protected static void awaitSame(File sent, File received) throws Exception {
		byte[] expected = Files.readAllBytes(sent.toPath());
		for (int i = 0; i < 200 && !(received.isFile() && received.length() == expected.length); i++)
			Thread.sleep(100);
		assertTrue(received + " received", received.isFile());
		assertArrayEquals(expected, Files.readAllBytes(received.toPath()));
	}

	/** The newest send row of file to node on this machine. */
	protected static MQHugeMessageSchedule sendRow(File file, String node) throws Exception {
		return StatesManager.getSendScheduleByFilePath(file.getAbsolutePath(), node, SendBigData.machine_uuid);
	}

	/** Waits up to 5 s for condition to hold; returns whether it does. */
	protected static boolean eventually(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 50 && !condition.call(); i++)
			Thread.sleep(100);
		return condition.call();
	}

	/** The receive row of scheduleid for business, once it is finished (waits up to 5 s). */
	protected static MQHugeMessageSchedule receiveRow(String scheduleid, String business) throws Exception {
		MQHugeMessageSchedule[] row = new MQHugeMessageSchedule[1];
		eventually(() -> (row[0] = StatesManager.getReceiveScheduleByScheduleID(scheduleid, business)) != null
				&& row[0].getFinished().equals("1"));
		return row[0];
	}

	/** Collects what a plain listener receives. */
	public static class Collector extends BaseWrapMessageListener {
		public final BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();

		public void onMessage(Message message) {
			got.add(message);
		}

		/** The body of the next message, with its offset property in offset[0]. */
		public byte[] next(long[] offset) throws Exception {
			BytesMessage m = (BytesMessage) got.poll(5, TimeUnit.SECONDS);
			offset[0] = m.getLongProperty("bigfile_segment_offset");
			byte[] body = new byte[(int) m.getBodyLength()];
			m.readBytes(body);
			return body;
		}
	}

	/** Processor of the receiving side: files go into dir; finishProcess calls are counted. */
	public static class Receiver extends DefaultMessageProcessor {
		public final AtomicInteger finished = new AtomicInteger();
		public final FaultChecker checker = new FaultChecker();
		public final MonitorWorker worker = new MonitorWorker(checker, this, LOG);

		public Receiver(File dir) {
			addStringParameter("bigfile_dir_paramname", dir.getPath());
		}

		/** Starts the monitor, then receives from the queue node dest in parallel and transacted. */
		public Receiver receive(String dest) throws Exception {
			worker.start();
			MQClient.receiveBigdata(true, this, checker, true, LOG, dest);
			return this;
		}

		public int finishProcess(Segment segment) {
			finished.incrementAndGet();
			return 1;
		}

		public int replyTo(Segment segment, int handlestate, MQClient client) {
			return 0;
		}
	}
}
