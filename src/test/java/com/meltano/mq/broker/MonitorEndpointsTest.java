/*
 * Exercises MQ_MON_TABLEService against a broker process reached over RPC: monitor endpoints are
 * added, paged, renamed and deleted, and checkMQServerState reports the one whose server is
 * running. A second test stores three broker records and expects queryRemoteMQserver to list only
 * the two not on the loopback address, with a tcp connector URI where one exists. The class-wide
 * temporary folder holds the process's files.
 */
package com.meltano.mq.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltano.mq.MQUtil;
import com.meltano.mq.rpc.BrokerManagerInf;
import com.meltano.mq.rpc.MQServerProcess;
import com.meltano.mq.rpc.RPCMonitor;
import com.frameworkset.util.ListInfo;

import java.io.File;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Monitor endpoints kept by MQ_MON_TABLEService, and the check of which monitored servers run.
 */
public class MonitorEndpointsTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private final MQ_MON_TABLEService service = new MQ_MON_TABLEService();

	/**
	 * An endpoint on the loopback address at the given RPC port.
	 */
	private MQ_MON_TABLE monitor(String name, int rpcPort) {
		MQ_MON_TABLE mon = new MQ_MON_TABLE();
		mon.setMONITOR_NAME(name);
		mon.setMQ_MONITOR_IP("127.0.0.1");
		mon.setMQ_MONITOR_PORT(String.valueOf(rpcPort));
		return mon;
	}

	@Test
	public void endpointsAreKeptAndRunningServersReported() throws Exception {
		File dir = tmp.newFolder();
		// Starts an RPC server process working in dir; its port field is where the monitors point.
		MQServerProcess server = new MQServerProcess(dir, "");
		try {
			// The broker watched is created and started through the process's RPC services, so it
			// is the only one running.
			MQServerProcess.addBroker(MQUtil.getRPCService(server.addr("mq.brokerservice"), BrokerManagerInf.class), "watched",
					MQServerProcess.freePort(), new File(dir, "data"));
			MQUtil.getRPCService(server.addr("mq.monitorserivce"), RPCMonitor.class).startMQServerByName("watched");

			// stopped shares that port but names no started broker, and gone points at a free port
			// where nothing listens.
			service.addMon(monitor("watched", server.port));
			service.addMon(monitor("stopped", server.port));
			service.addMon(monitor("gone", MQServerProcess.freePort()));
			// A page of size 2 from offset 0, while the total still counts all three.
			ListInfo page = service.queryMon(0, 2);
			assertEquals(2, page.getDatas().size());
			assertEquals(3, page.getTotalSize());
			StringBuilder ids = new StringBuilder();
			// ids becomes a comma-separated list of every endpoint id.
			for (Object row : service.queryMon().getDatas())
				ids.append(ids.length() == 0 ? "" : ",").append(((MQ_MON_TABLE) row).getMONITOR_ID());

			// Only the running server watched is reported; the expected text ends with a literal
			// backslash and n, not a newline.
			assertEquals("MQ服务器[watched]为启动状态不能删除！\\n", service.checkMQServerState(ids.toString()));

			// Taking index 2 as gone relies on the listing keeping insertion order.
			MQ_MON_TABLE gone = (MQ_MON_TABLE) service.queryMon().getDatas().get(2);
			gone.setMONITOR_NAME("renamed");
			service.updateMon(gone);
			assertEquals("renamed", service.getMQ_MON_TABLEById(String.valueOf(gone.getMONITOR_ID())).getMONITOR_NAME());
			service.delMon(String.valueOf(gone.getMONITOR_ID()));
			// A deleted id must look up as null.
			assertNull(service.getMQ_MON_TABLEById(String.valueOf(gone.getMONITOR_ID())));
			assertEquals(2, service.queryMon().getDatas().size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void remoteServersAreListedWithAndWithoutTcpConnector() throws Exception {
		BrokerServerService brokers = new BrokerServerService();
		Broker remote = new Broker();
		remote.setBROKER_NAME("remote-tcp");
		remote.setSERVER_IP("10.20.30.40");
		// The same Broker object is saved three times under new names; each save gets a connector,
		// and the one of remote-none is deleted.
		brokers.addNode(remote);
		remote.setBROKER_NAME("remote-none");
		int none = brokers.addNode(remote);
		new MQ_CONNECTORSService().deleteNode(String.valueOf(brokers.getMQ_CONNECTORS(String.valueOf(none)).get(0).getCONNECTOR_ID()));
		remote.setBROKER_NAME("local");
		remote.setSERVER_IP("127.0.0.1");
		brokers.addNode(remote);

		// No filter, offset 0, a page of 10.
		ListInfo servers = service.queryRemoteMQserver(null, 0, 10);
		// The loopback broker local is left out, leaving two.
		assertEquals(2, servers.getTotalSize());
		Map first = (Map) servers.getDatas().get(0);
		Map second = (Map) servers.getDatas().get(1);
		assertEquals("remote-tcp", first.get("BROKER_NAME"));
		// The stored tcp connector carries the record's server IP and port 61616.
		assertEquals("tcp://10.20.30.40:61616", first.get("CONNECTOR_URI"));
		// remote-none is still listed though it has no connector.
		assertEquals("remote-none", second.get("BROKER_NAME"));
	}
}
