/*
 * Starts one MQ server process in a temporary folder before the tests and stops it after them, and
 * each test reaches its RPC services from this JVM through MQUtil, with addresses built by
 * server.addr. The tests cover a connection probe, node parameters stored and read through
 * BrokerManagerInf, the RPC server registry of RPCManagerInf with routed addresses of the form
 * (rest::name)/service, failure on an unknown service or a closed port, and a second process that
 * starts a broker named on its command line. The registry test adds and deletes rows on the shared
 * server, and its counts hold because no other test here registers an RPC server there.
 */
package com.meltano.mq.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltano.mq.MQUtil;
import com.meltano.mq.broker.Broker;
import com.meltano.mq.rpc.bean.RpcServer;

import java.io.File;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The MQ server started as its users start it, and its RPC services called from this JVM as the
 * console calls them.
 */
public class RPCServerTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static MQServerProcess server;
	static File dir;

	@BeforeClass
	public static void startServer() throws Exception {
		dir = tmp.newFolder("server");
		server = new MQServerProcess(dir, "");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static RpcServer registered(String name, int port) {
		RpcServer rpc = new RpcServer();
		rpc.setRpc_name(name);
		rpc.setRpc_protocol("mina");
		rpc.setRpc_addr("127.0.0.1:" + port);
		rpc.setRpc_mc(1);
		return rpc;
	}

	@Test
	public void serverAnswersPingAndBrokerServiceProbe() throws Exception {
		assertTrue(MQUtil.testRpcConn(server.addr("mq.staticserivce")));
		BrokerManagerInf brokers = MQUtil.getRPCService(server.addr("mq.brokerservice"), BrokerManagerInf.class);
		// The broker service runs on this machine, so the loopback address is among the IPs it
		// reports.
		assertTrue(brokers.getIps().contains("127.0.0.1"));
		assertTrue(MQUtil.testRpcConn(server.addr("mq.brokerservice")));
	}

	@Test
	public void nodeParametersStoredAndReadOverRpc() throws Exception {
		BrokerManagerInf brokers = MQUtil.getRPCService(server.addr("mq.brokerservice"), BrokerManagerInf.class);
		Map<String, String> defaults = new HashMap<String, String>();
		defaults.put("useConnectionPool", "false");
		defaults.put("sendTimeout", "0");
		// Nothing is stored yet for node 42, so the query returns only the two default entries;
		// the node id goes in as the string "42" here but as the int 42 to insertConParams.
		assertEquals(defaults, brokers.getNodeParamsWithProMapName("cmc.paramshandler", "connection.params", "42", "connection.params"));
		Map<String, String> own = new HashMap<String, String>();
		own.put("sendTimeout", "7777");
		assertTrue(brokers.insertConParams("cmc.paramshandler", 42, own, "connection.params"));
		// putAll replaces sendTimeout with 7777 and keeps useConnectionPool, so the stored
		// parameters must come back merged over the defaults, not in place of them.
		defaults.putAll(own);
		assertEquals(defaults, brokers.getNodeParamsWithProMapName("cmc.paramshandler", "connection.params", "42", "connection.params"));
	}

	@Test
	public void rpcServerRegistryThroughRpcManager() throws Exception {
		RPCManagerInf manager = MQUtil.getRPCService(server.addr("mq.rpcmanagerservice"), RPCManagerInf.class);
		manager.addRpcServer(registered("node1", server.port));
		// A second row on a port from freePort, where nothing was started; it makes the total of
		// two below and is the one row left after the delete.
		manager.addRpcServer(registered("other", MQServerProcess.freePort()));
		assertTrue(manager.isExitsSameName("node1"));
		assertFalse(manager.isExitsSameName("node2"));
		assertTrue(manager.isExitsRpcServer("node1"));
		// isExitsRpcServer also finds a row by the host part of its address, not only by name.
		assertTrue(manager.isExitsRpcServer("127.0.0.1"));
		assertFalse(manager.isExitsRpcServer("10.9.9.9"));

		Map<String, String> filter = new HashMap<String, String>();
		// "ode" is found inside "node1" but not inside "other", so exactly one row passes this
		// filter.
		filter.put("rpc_name", "ode");
		List<?> page = manager.queryRpcServer(filter, 0, 10, true).getDatas();
		assertEquals(1, page.size());
		RpcServer node1 = (RpcServer) page.get(0);
		assertEquals("node1", node1.getRpc_name());
		// With a page size of 1, getTotalSize still counts both rows while getDatas holds only the
		// one row of the page.
		assertEquals(2, manager.queryRpcServer(new HashMap<String, String>(), 0, 1, true).getTotalSize());
		assertEquals(1, manager.queryRpcServer(new HashMap<String, String>(), 0, 1, true).getDatas().size());

		node1.setRpc_user("admin");
		// node1 came from the query and so carries its id, which getRpcServerById uses to read the
		// update back.
		manager.upRpcServer(node1);
		assertEquals("admin", manager.getRpcServerById(node1.getId()).getRpc_user());

		// the server's own address answers, a closed port does not
		assertTrue(manager.test(MQUtil.getRPCBrokeraddr("mina", "127.0.0.1:" + server.port, null, null)));
		assertFalse(manager.test(MQUtil.getRPCBrokeraddr("mina", "127.0.0.1:" + MQServerProcess.freePort(), null, null)));

		// (rest::name)/service reaches a registered server, here and on the server for the next hop
		new RPCManagerImpl().addRpcServer(registered("node1", server.port));
		MQUtil.getRPCService("(rest::node1)/mq.staticserivce", StatisticServiceInf.class).test();
		// Two hops: to node1, then from that server on to the node1 in its own registry, which is
		// the same server.
		MQUtil.getRPCService("(rest::node1/node1)/mq.staticserivce", StatisticServiceInf.class).test();

		BrokerManagerInf brokers = MQUtil.getRPCService("(rest::node1)/mq.brokerservice", BrokerManagerInf.class);
		Broker broker = new Broker();
		broker.setBROKER_NAME("listed");
		broker.setSERVER_IP("127.0.0.1");
		// Added through the routed address, so getRemoteMQServerList("node1") sees it on the
		// server registered as node1; it is the only broker there, so it is element 0.
		brokers.addMQServer(broker);
		List<Object> remote = manager.getRemoteMQServerList("node1");
		assertEquals("listed", ((Broker) remote.get(0)).getBROKER_NAME());

		manager.delRpcServer(new String[] { node1.getId() });
		assertFalse(manager.isExitsSameName("node1"));
		// Only "other" is left.
		assertEquals(1, manager.getRpcServerList().size());
	}

	@Test
	public void unknownServiceAndClosedPortFail() throws Exception {
		try {
			// The failure may come from building the proxy or from calling it; both are inside the
			// try.
			MQUtil.getRPCService(server.addr("mq.nosuchservice"), StatisticServiceInf.class).test();
			fail("an unknown service answered");
		} catch (RuntimeException expected) {
		}
		assertFalse(MQUtil.testRpcConn("(127.0.0.1:" + MQServerProcess.freePort() + ")/mq.staticserivce"));
	}

	@Test
	public void serverStartsTheBrokersNamedOnItsCommandLine() throws Exception {
		File dir2 = tmp.newFolder("server2");
		MQServerProcess first = new MQServerProcess(dir2, "");
		// The TCP port for broker b1; the loop below polls this same port to see that b1 is
		// running.
		int tcp = MQServerProcess.freePort();
		MQServerProcess.addBroker(MQUtil.getRPCService(first.addr("mq.brokerservice"), BrokerManagerInf.class), "b1", tcp,
				new File(dir2, "data"));
		first.stop();

		// Starts on the same folder dir2 once the first process has stopped, with b1 as an extra
		// argument.
		MQServerProcess second = new MQServerProcess(dir2, "", "b1");
		try {
			// the RPC services start first, the named brokers after them
			for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200))
				try {
					// A connect that succeeds means b1 is listening; failures are retried every
					// 200 ms and the last one is rethrown after 30 s.
					new Socket("127.0.0.1", tcp).close();
					break;
				} catch (Exception notYet) {
					if (System.currentTimeMillis() > end)
						throw notYet;
				}
		} catch (Exception e) {
			// Prints the process log before the failure is rethrown, so the cause is visible in
			// the test output.
			System.out.println(second.log());
			throw e;
		} finally {
			second.stop();
		}
	}
}
