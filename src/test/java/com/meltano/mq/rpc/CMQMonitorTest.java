/*
 * Drives the CMQ monitor service two ways: over RPC against a separate server process, and in
 * process through the bean the SPI registry serves. It lists the brokers configured for this
 * machine, starts and stops brokers and their Camel contexts by name, binds and drops broker
 * facades, and reads and deletes big-file transfer records inserted straight into their tables.
 * broker() writes a startable broker through whichever BrokerManagerInf it is given, so the RPC
 * test writes into the server's own store while the in-process tests use the fixtures' manager.
 * Call lets each set of refusals run in one loop.
 */
package com.meltano.mq.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltano.activemq.BrokerFacadeException;
import com.meltano.activemq.CollectDataBean;
import com.meltano.activemq.LocalBean;
import com.meltano.activemq.WrapBrokerFacadeSupport;
import com.meltano.activemq.bean.MQHugemessageSchedule;
import com.meltano.activemq.bean.MQProperties;
import com.meltano.activemq.bean.MQSegmentRecvCache;
import com.meltano.activemq.rpc.AbstractRpcMonitorMQService;
import com.meltano.mq.CamelException;
import com.meltano.mq.MQUtil;
import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.MQ_ROUTERS;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.frameworkset.spi.BaseSPIManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 7: the CMQ monitor service (mq.cmqmonitorservice) over the brokers of its machine and the
 * big-file transfer records.
 */
public class CMQMonitorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final BrokerFixtures f = new BrokerFixtures();
	// the bean as the MQ server serves it, with its BrokerServerService injected
	private final AbstractRpcMonitorMQService monitor = (AbstractRpcMonitorMQService) BaseSPIManager
			.getBeanObject("mq.cmqmonitorservice");

	/**
	 * The server IP decides whether the monitor lists the broker as one of its machine's.
	 */
	private int broker(BrokerManagerInf brokers, String name, String serverIp) throws Exception {
		Broker broker = f.broker(name);
		broker.setSERVER_IP(serverIp);
		return BrokerFixtures.startable(brokers, broker, tmp.newFolder().getPath());
	}

	@Test
	public void brokersOfTheServersMachineWatchedStartedAndStoppedOverRpc() throws Exception {
		MQServerProcess server = new MQServerProcess(tmp.newFolder(), "");
		try {
			BrokerManagerInf brokers = MQUtil.getRPCService(server.addr("mq.brokerservice"), BrokerManagerInf.class);
			int local1 = broker(brokers, "local1", "127.0.0.1");
			// Written with a non-local address, so getLocalBeans leaves it out and lists one bean.
			broker(brokers, "elsewhere", "10.255.255.1");
			AbstractRpcMonitorMQService remote = MQUtil.getRPCService(server.addr("mq.cmqmonitorservice"),
					AbstractRpcMonitorMQService.class);
			List<LocalBean> beans = remote.getLocalBeans();
			assertEquals(1, beans.size());
			LocalBean bean = beans.get(0);
			// A new broker's default user and password serve as its JMS credentials.
			assertEquals(Arrays.asList("local1", "system", "manager", false),
					Arrays.asList(bean.getRegisterName(), bean.getJmsUser(), bean.getJmsPassword(), bean.isStarted()));
			assertFalse(remote.getLocalBeans(true).get(0).isStarted());

			remote.start("local1");
			assertTrue(remote.isStarted("local1"));
			Connection con = new ActiveMQConnectionFactory(bean.getJmsUser(), bean.getJmsPassword(), bean.getJmsUrl()).createConnection();
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// One message on one queue, so the collected data below reads one queue and one
			// message.
			session.createProducer(session.createQueue("q1")).send(session.createTextMessage("one"));
			con.close();
			LocalBean running = remote.getLocalBeans(true).get(0);
			assertTrue(running.isStarted());
			CollectDataBean data = running.getCollectDataBean();
			// The memory limit is the broker's 64mb: 64 × 1024 × 1024 = 67108864 bytes.
			assertEquals(Arrays.asList("local1", 1, 1L, 67108864L),
					Arrays.asList(data.getBrokerName(), data.getQueueCount(), data.getMessageCount(), data.getMemoryLimit()));

			remote.startCamel("local1");
			assertTrue(remote.isCamelStarted("local1"));
			remote.stopCamel("local1");
			assertFalse(remote.isCamelStarted("local1"));
			// a valid rule that does not build: both services' callers get its CamelException at once,
			// Camel stays stopped and the broker runs on
			MQ_ROUTERS broken = brokers.getMQ_ROUTERSById(String.valueOf(brokers.addMqRouter(f.rule(local1, "MQ", "broken", 1))));
			broken.setROUTER_REGULAR("from(\"activemq:queue:a\").too(\"activemq:queue:b\");");
			brokers.modifyMQ_ROUTERS(broken);
			RPCMonitor lifecycle = MQUtil.getRPCService(server.addr("mq.monitorserivce"), RPCMonitor.class);
			// Both failures must come back within 20 seconds, so neither caller waits on a
			// timeout.
			long start = System.currentTimeMillis();
			for (Call call : Arrays.<Call> asList(() -> remote.startCamel("local1"), () -> lifecycle.startMQServerCamel(String.valueOf(local1))))
				try {
					call.run();
					fail();
				} catch (Exception expected) {
					// The exception may arrive wrapped, so the cause chain is walked to the
					// CamelException; if none is found the walk ends in a NullPointerException and
					// the test fails.
					Throwable cause = expected;
					while (!(cause instanceof CamelException))
						cause = cause.getCause();
					assertTrue(cause.getMessage(), cause.getMessage().contains("too(\"activemq:queue:b\")"));
				}
			assertTrue(System.currentTimeMillis() - start < 20000);
			assertFalse(remote.isCamelStarted("local1"));
			// The failed Camel start leaves the broker itself running.
			assertTrue(remote.isStarted("local1"));
			remote.stop("local1");
			assertFalse(remote.isStarted("local1"));
			assertFalse(remote.getLocalBeans(true).get(0).isStarted());
		} finally {
			server.stop();
		}
	}

	@Test
	public void facadeBoundForARunningBrokerOnly() throws Exception {
		// The in-process tables are shared with the other tests, so they are emptied first.
		f.clear();
		broker(f.manager, "local1", "127.0.0.1");
		broker(f.manager, "stopped", "127.0.0.1");
		monitor.start("local1");
		try {
			WrapBrokerFacadeSupport facade = monitor.getWrapBrokerFacadeSupport("local1");
			assertEquals("local1", facade.getBrokerService().getBrokerName());
			assertEquals("system", facade.getLocalBean().getJmsUser());
			// A second lookup returns the same facade until it is removed; after that a new one is
			// bound.
			assertSame(facade, monitor.getWrapBrokerFacadeSupport("local1"));
			monitor.removeWrapBrokerFacadeSupport("local1");
			assertNotSame(facade, monitor.getWrapBrokerFacadeSupport("local1"));
		} finally {
			monitor.stop("local1");
		}
		// Once local1 is stopped it gets no facade either, just as a broker never started or a
		// name not configured.
		for (String name : new String[] { "local1", "stopped", "unknown" })
			try {
				monitor.getWrapBrokerFacadeSupport(name);
				fail("facade bound for " + name);
			} catch (BrokerFacadeException expected) {
			}
	}

	@Test
	public void aBrokerThatDoesNotRunAndAnUnknownName() throws Exception {
		f.clear();
		broker(f.manager, "stopped", "127.0.0.1");
		// Only this broker exists after clear(); a broker that is not running carries no collected
		// data.
		LocalBean bean = monitor.getLocalBeans(true).get(0);
		assertEquals(Arrays.asList("stopped", false, null), Arrays.asList(bean.getRegisterName(), bean.isStarted(), bean.getCollectDataBean()));
		// The status queries answer false for an unknown name rather than throwing.
		assertEquals(Arrays.asList(false, false, false, false), Arrays.asList(monitor.isStarted("stopped"),
				monitor.isCamelStarted("stopped"), monitor.isStarted("unknown"), monitor.isCamelStarted("unknown")));
		// start and stop by name, the broker's and its Camel context's, refuse a name not configured
		for (Call call : Arrays.<Call> asList(() -> monitor.start("unknown"), () -> monitor.stop("unknown"),
				() -> monitor.startCamel("unknown"), () -> monitor.stopCamel("unknown")))
			try {
				call.run();
				fail();
			} catch (Exception expected) {
				assertTrue(expected.toString(), expected.toString().contains("BROKER_NAME[unknown] not exits"));
			}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so the lambdas can call the service
	 * methods.
	 */
	interface Call {
		void run() throws Exception;
	}

	private static void insert(String sql, Object... values) throws Exception {
		PreparedDBUtil db = new PreparedDBUtil();
		db.preparedInsert(sql);
		for (int i = 0; i < values.length; i++)
			db.setObject(i + 1, values[i]);
		db.executePrepared();
	}

	/**
	 * Only id, schedule id, type, path, finished flag and registration date vary; destination,
	 * name, sizes and states are the same for every task.
	 */
	private static void task(int taskId, String scheduleId, int taskType, String path, String finished, String regDate)
			throws Exception {
		insert("insert into mq_hugemessage_schedule (task_id, schedule_id, tasktype, dest_name, file_path, fila_name, file_size,"
				+ " segment_size, states, finished, reg_date) values (?, ?, ?, 'q', ?, 'f', 10, 5, '11', ?, ?)", taskId,
				scheduleId, taskType, path, finished, Timestamp.valueOf(regDate));
	}

	private static List<String> paths(ListInfo page) {
		List<String> paths = new ArrayList<String>();
		for (Object task : page.getDatas())
			paths.add(((MQHugemessageSchedule) task).getFile_path());
		return paths;
	}

	@Test
	public void transferRecordsListedFetchedAndDeleted() throws Exception {
		task(1, "s1", 0, "/data/b.bin", "1", "2020-01-01 10:00:00");
		task(2, "s2", 1, "/data/a.bin", "0", "2020-01-02 10:00:00");
		task(3, "s3", 0, "/data/c.txt", "0", "2020-01-03 10:00:00");
		insert("insert into mq_properties (task_id, pro_id, pro_name, pro_type, string_value) values (?, ?, ?, ?, ?)", 1, 1,
				"bigfile_file_name", "string", "b.bin");
		// OFFSET is quoted because it is a reserved word in SQL.
		insert("insert into mq_segment_recv_cache (segment_id, send_destinction, scheduleid, \"OFFSET\", filename, filesize,"
				+ " segmentsize, content) values (?, ?, ?, ?, ?, ?, ?, ?)", "seg1", "q", "s2", 5L, "a.bin", 10L, 5L, new byte[5]);
		insert("insert into cim_hostinfo (machine_url, machine_uuid, machine_name, machine_ip) values (?, ?, ?, ?)",
				"tcp://host1", "uuid1", "host1", "127.0.0.1");

		// Ascending by path gives a, b, c; the first two rows fill the page and the total still
		// counts 3, with the empty filters matching every row.
		ListInfo page = monitor.getListMQHugemessageSchedule("file_path", false, 0, 2, null, null, "", "", "");
		assertEquals(3, page.getTotalSize());
		assertEquals("[/data/a.bin, /data/b.bin]", paths(page).toString());
		// Descending by date gives c, a, b; starting at row 1 with two rows gives a and b.
		page = monitor.getListMQHugemessageSchedule("reg_date", true, 1, 2, null, null, null, null, null);
		assertEquals("[/data/a.bin, /data/b.bin]", paths(page).toString());
		// The date range drops task 1, registered at 10:00 on the first day, and the three text
		// filters leave only task 3.
		assertEquals("[/data/c.txt]", paths(monitor.getListMQHugemessageSchedule(null, true, 0, 5,
				Timestamp.valueOf("2020-01-01 12:00:00"), Timestamp.valueOf("2020-01-04 00:00:00"), "0", "C.T", "0")).toString());

		MQHugemessageSchedule task = monitor.getMQHugemessageScheduleByIdAndTaskType("s2", 1);
		assertEquals(Arrays.asList(2, "/data/a.bin", "0"), Arrays.asList(task.getTask_id(), task.getFile_path(), task.getFinished()));
		// The task type must match too: s2 is stored with type 1.
		assertNull(monitor.getMQHugemessageScheduleByIdAndTaskType("s2", 0));
		MQProperties property = monitor.getListMQProperties(1).get(0);
		assertEquals(Arrays.asList("bigfile_file_name", "b.bin"), Arrays.asList(property.getPRO_NAME(), property.getSTRING_VALUE()));
		MQSegmentRecvCache segment = monitor.getListMQSegmentRecvCache("s2").get(0);
		assertEquals(Arrays.asList("seg1", 5L, "q"), Arrays.asList(segment.getSEGMENT_ID(), segment.getOFFSET(), segment.getSEND_DESTINCTION()));
		assertEquals("uuid1", monitor.getMQCimHostInfo("tcp://host1").getMACHINE_UUID());

		monitor.dropMQProperties(1);
		monitor.dropMQTask(1);
		monitor.dropMQSegmentRecvCache("s2");
		assertEquals(0, monitor.getListMQProperties(1).size());
		assertEquals(0, monitor.getListMQSegmentRecvCache("s2").size());
		// With task 1 dropped, the list with no sort field comes back newest first here: task 3,
		// then task 2.
		assertEquals("[/data/c.txt, /data/a.bin]", paths(monitor.getListMQHugemessageSchedule(null, true, 0, 5, null, null, null, null, null)).toString());
	}
}
