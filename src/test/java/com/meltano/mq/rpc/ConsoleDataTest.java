/*
 * Exercises the console's data sources against a request stub: the paging lists, the RPC server
 * tree and the queue browsing done through ClientHelper and JMXBrokerFacade. The class setup
 * starts one separate MQ server process and fills the local database with fixture rows: three of
 * each kind, plus a broker "d" with its children and three RPC server entries. The tests share the
 * static server and the fixture children in a. Each pager is driven the way the tags drive it, and
 * its result is turned into a short string, so that one assertion covers all twenty list classes.
 */
package com.meltano.mq.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.meltano.mq.MQUtil;
import com.meltano.mq.broker.BrokerList;
import com.meltano.mq.broker.GroupPermissionList;
import com.meltano.mq.broker.MQGroupList;
import com.meltano.mq.broker.MQUsersList;
import com.meltano.mq.broker.MQ_CONNECTORSList;
import com.meltano.mq.broker.MQ_MEM_CONFList;
import com.meltano.mq.broker.MQ_MIRROR_TABLEList;
import com.meltano.mq.broker.MQ_MON_TABLE;
import com.meltano.mq.broker.MQ_MON_TABLEList;
import com.meltano.mq.broker.MQ_MON_TABLEService;
import com.meltano.mq.broker.MQ_ROUTERSList;
import com.meltano.mq.broker.MQ_ROUTERS_TPL;
import com.meltano.mq.broker.MQ_ROUTERS_TPLList;
import com.meltano.mq.broker.MQ_ROUTERS_TPLService;
import com.meltano.mq.broker.REAL_NODEList;
import com.meltano.mq.broker.RouterServerList;
import com.meltano.mq.broker.RouterServerService;
import com.meltano.mq.broker.UserPermissionList;
import com.meltano.mq.broker.VIRTUAL_NODEList;
import com.meltano.mq.broker.bean.RouterServer;
import com.meltano.mq.client.Client_CA;
import com.meltano.mq.client.Client_CAList;
import com.meltano.mq.client.Client_CAService;
import com.meltano.mq.client.MqNode;
import com.meltano.mq.client.MqNodeList;
import com.meltano.mq.client.MqNodeService;
import com.meltano.mq.client.MqRouterNodeList;
import com.meltano.mq.client.bean.MQNode;
import com.meltano.mq.client.bean.MQNodeFactory;
import com.meltano.mq.client.impl.MQNodeFactoryManagerImpl;
import com.meltano.mq.client.impl.MQNodeManagerImpl;
import com.meltano.mq.client.list.MQNodeFactoryList;
import com.meltano.mq.client.list.MQNodeList_;
import com.meltano.mq.rpc.bean.RpcServer;
import com.meltano.mq.rpc.impl.RpcServerManagerImpl;
import com.meltano.mq.rpc.list.RpcServerList;
import com.meltano.mq.MQHelperFactory;
import com.meltano.mq.broker.Broker;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.common.tag.tree.itf.ITreeNode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.servlet.http.HttpServletRequest;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.web.ClientHelper;
import org.apache.activemq.web.JMXBrokerFacade;
import org.frameworkset.spi.SPIException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 14: the console's pagers, the RPC tree, ClientHelper and queue browsing, driven as the bboss
 * pager and tree tags drive them, on a request stub.
 */
public class ConsoleDataTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static MQServerProcess server;
	static BrokerFixtures.Children a;

	/** A request with the given parameters (name, value, ...) and rpcbrokeraddr as attribute. */
	static HttpServletRequest request(String rpcbrokeraddr, Object... params) {
		// Parameter values are stored as strings, so numeric ids passed in params come back from
		// getParameter as text.
		final Map<String, Object> values = new HashMap<String, Object>();
		// Params are read in name, value pairs, so they must be even in number; an odd count fails
		// on params[i + 1].
		for (int i = 0; i < params.length; i += 2)
			values.put((String) params[i], String.valueOf(params[i + 1]));
		final Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("rpcbrokeraddr", rpcbrokeraddr);
		// Only getParameter, getAttribute and getContextPath answer; every other request method
		// returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(ConsoleDataTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameter":
						return values.get(args[0]);
					case "getAttribute":
						return attributes.get(args[0]);
					case "getContextPath":
						return "/mq";
					default:
						return null;
					}
				});
	}

	@BeforeClass
	public static void data() throws Exception {
		// The empty settings string keeps the server's login, authority and encryption switches
		// off, as MQServerProcess writes them by default.
		server = new MQServerProcess(tmp.newFolder("server"), "");
		BrokerFixtures f = new BrokerFixtures();
		// threeOfEach supplies the ids in a that the pager requests filter on, such as broker,
		// user, group and virtual node.
		a = f.threeOfEach();
		int d = f.addBroker("d");
		f.addChildren(d, "d");
		// Three rows each of monitor, route template, router server, CA and older-layout node, so
		// that each of these pagers has three rows to list.
		for (int i = 1; i <= 3; i++) {
			MQ_MON_TABLE mon = new MQ_MON_TABLE();
			mon.setMONITOR_NAME("mon" + i);
			mon.setMQ_MONITOR_IP("127.0.0.1");
			mon.setMQ_MONITOR_PORT("1");
			new MQ_MON_TABLEService().addMon(mon);
			MQ_ROUTERS_TPL tpl = new MQ_ROUTERS_TPL();
			tpl.setRULES_NAME("tpl" + i);
			tpl.setRULES("from(\"activemq:in\").to(\"activemq:out\")");
			tpl.setTPL_DESC("template " + i);
			new MQ_ROUTERS_TPLService().addNode(tpl);
			RouterServer router = new RouterServer();
			router.setSERVER_NAME("camel" + i);
			new RouterServerService().addRouterServer(router);
			Client_CA ca = new Client_CA();
			ca.setCA_NAME("ca" + i);
			ca.setKS_FILE(new File(tmp.getRoot(), "none").getPath());
			ca.setTS_FILE(new File(tmp.getRoot(), "none").getPath());
			ca.setCA_DATE(new Date());
			new Client_CAService().addNode(ca);
			MqNode routerNode = new MqNode();
			routerNode.setNODE_NAME("old" + i);
			routerNode.setDEST_TYPE(2);
			new MqNodeService().addNode(routerNode);
		}
		// after the older layout's rows: the two writers of mq_node draw ids from different sources
		for (int i = 1; i <= 3; i++) {
			MQNodeFactory factory = new MQNodeFactory();
			factory.setNode_factory_name("f" + i);
			factory.setServer_url("tcp://127.0.0.1:1");
			// The id returned for the factory links each new-layout node to its factory.
			String factoryId = new MQNodeFactoryManagerImpl().addMQNodeFactory(factory);
			MQNode node = new MQNode();
			node.setNode_name("new" + i);
			node.setNode_factory_id(factoryId);
			node.setDestination("dest" + i);
			new MQNodeManagerImpl().addMQNode(node);
		}
		RpcServerManagerImpl registry = new RpcServerManagerImpl();
		// These three entries become the RPC tree's children: node1 and watch point at the live
		// server, while down points at a free port with nothing listening.
		registry.addRpcServer(rpcServer("node1", server.port, 1));
		registry.addRpcServer(rpcServer("down", MQServerProcess.freePort(), 1));
		registry.addRpcServer(rpcServer("watch", server.port, 0));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	static RpcServer rpcServer(String name, int port, int machine) {
		RpcServer rpc = new RpcServer();
		rpc.setRpc_name(name);
		rpc.setRpc_protocol("mina");
		rpc.setRpc_addr("127.0.0.1:" + port);
		rpc.setRpc_mc(machine);
		return rpc;
	}

	/**
	 * "rows of the last page of two / total, rows in list mode": the pager driven twice as the
	 * pager tag drives it, in list mode, then paged at the offset of its last row.
	 */
	static String drive(Class<? extends DataInfoImpl> type, HttpServletRequest request) throws Exception {
		DataInfoImpl listed = type.newInstance();
		// This first call uses list mode, which returns every matching row; its size becomes rows.
		listed.initial(null, false, 0, 2, true, request);
		int rows = ((List<?>) listed.getListItems()).size();
		DataInfoImpl paged = type.newInstance();
		// Starting the page at rows - 1 with a page size of 2 leaves one row on the last page.
		// With 3 rows the offset is 2, the page holds 1 item and the result reads "1/3 3"; with 4
		// rows the offset is 3 and it reads "1/4 4".
		paged.initial(null, false, rows - 1, 2, false, request);
		return ((List<?>) paged.getPageItems()).size() + "/" + paged.getItemCount() + " " + rows;
	}

	@Test
	public void everyPagerGivesThePageItsRequestAsksFor() throws Exception {
		// Used as the rpcbrokeraddr attribute, this bean id alone makes the broker pagers read the
		// test JVM's own database.
		String local = "mq.brokerservice";
		List<String> seen = new ArrayList<String>();
		seen.add(drive(BrokerList.class, request(local)));
		seen.add(drive(MQ_CONNECTORSList.class, request(local, "BROKER_ID", a.broker)));
		seen.add(drive(MQ_MEM_CONFList.class, request(local, "BROKER_ID", a.broker)));
		seen.add(drive(MQ_MIRROR_TABLEList.class, request(local, "BROKER_ID", a.broker)));
		seen.add(drive(MQUsersList.class, request(local, "BROKER_ID", a.broker)));
		seen.add(drive(MQGroupList.class, request(local, "BROKER_ID", a.broker)));
		seen.add(drive(UserPermissionList.class, request(local, "BROKER_ID", a.broker, "userid", a.user)));
		seen.add(drive(GroupPermissionList.class, request(local, "BROKER_ID", a.broker, "groupid", a.group)));
		seen.add(drive(MQ_ROUTERSList.class, request(local, "ID", a.broker, "ownerType", "MQ")));
		seen.add(drive(VIRTUAL_NODEList.class, request(local, "BROKER_ID", a.broker)));
		seen.add(drive(REAL_NODEList.class, request(local, "VIRTUAL_NODEID", a.virtualNode)));
		seen.add(drive(MQ_MON_TABLEList.class, request(null)));
		seen.add(drive(MQ_ROUTERS_TPLList.class, request(null)));
		seen.add(drive(RouterServerList.class, request(null)));
		seen.add(drive(Client_CAList.class, request(null)));
		seen.add(drive(MqNodeList.class, request(null, "nodeName_", "old")));
		seen.add(drive(MqRouterNodeList.class, request(null)));
		seen.add(drive(MQNodeFactoryList.class, request(null, "node_factory_name", "f")));
		seen.add(drive(MQNodeList_.class, request(null, "node_name", "new", "dest_type", "0")));
		seen.add(drive(RpcServerList.class, request(null)));
		// Twenty pagers are driven above, and every one except the broker list is expected to find
		// three rows. The broker list finds one more, the broker "d".
		List<String> expected = new ArrayList<String>(Collections.nCopies(20, "1/3 3"));
		expected.set(0, "1/4 4");
		assertEquals(expected, seen);

		// a remote address: the server's own database holds one broker
		BrokerManagerInf remote = MQUtil.getRPCService(server.addr("mq.brokerservice"), BrokerManagerInf.class);
		// A broker is written into the server process's own database, so the remote pager sees one
		// row: offset 0, a page of 1 and a total of 1.
		MQServerProcess.addBroker(remote, "remote1", MQServerProcess.freePort(), tmp.newFolder());
		assertEquals("1/1 1", drive(BrokerList.class, request(server.addr("mq.brokerservice"))));
		// an unknown bean id is refused, not taken for an empty list
		try {
			drive(BrokerList.class, request("mq.nosuchservice"));
			fail();
		} catch (SPIException refused) {
		}
	}

	static String tree(ITreeNode node) {
		// Each node is printed as "id type", and its children follow on their own lines.
		StringBuilder out = new StringBuilder(node.getId() + " " + node.getType());
		for (Object child : node.getChildren())
			out.append("\n").append(tree((ITreeNode) child).replaceAll("(?m)^", "  "));
		return out.toString();
	}

	@Test
	public void rpcTreeNodesFromTheRegisteredServers() throws Exception {
		// the server's own registry: one entry under node1
		MQUtil.getRPCService(server.addr("mq.rpcmanagerservice"), RPCManagerInf.class).addRpcServer(rpcServer("inner", server.port, 0));
		RpcTree tree = new RpcTree() {
			{
				// The instance initializer sets the tree's request before loadTree runs, because
				// loading reads it.
				request = ConsoleDataTest.request(null);
			}
		};
		tree.loadTree("mq.rpcmanagerservice", "MANAGER CENTER", 3, true, null);
		// The expected types follow the registry. node1 (machine 1, reachable) is computer_go,
		// down (unreachable) is computer_error, and watch (machine 0) is monitor_go.
		assertEquals("mq.rpcmanagerservice 1\n"
				+ "  (rest::node1)/mq.rpcmanagerservice computer_go\n"
				+ "    (rest::node1/inner)/mq.rpcmanagerservice monitor_go\n"
				+ "  (rest::down)/mq.rpcmanagerservice computer_error\n"
				+ "  (rest::watch)/mq.rpcmanagerservice monitor_go", tree(tree.getRoot()));
	}

	/** Browses JMSDestination as the console does, for a ClientHelper read from the request. */
	static List<String> browse(Object... params) throws Exception {
		HttpServletRequest request = request(null, params);
		ClientHelper client = new ClientHelper();
		client.init(request, null);
		Enumeration<?> messages = JMXBrokerFacade.getQueueMessages(request, client);
		// A null enumeration passes through as null, so callers can tell "no answer" apart from an
		// empty queue.
		if (messages == null)
			return null;
		List<String> texts = new ArrayList<String>();
		while (messages.hasMoreElements())
			texts.add(((TextMessage) messages.nextElement()).getText());
		return texts;
	}

	@Test
	public void queuesBrowsedOverJmx() throws Exception {
		BrokerFixtures f = new BrokerFixtures();
		Broker broker = f.broker("jmx1");
		// The three JMX switches are set so that the broker opens the JMX port that the browse
		// parameters point at.
		broker.setIS_USEJMX(1);
		broker.setJMX_CREATECON(1);
		broker.setJMX_CREMBSERVER(1);
		int id = BrokerFixtures.startable(f.manager, broker, tmp.newFolder().getPath());
		String url = f.manager.getMQ_CONNECTORS(String.valueOf(id)).get(0).getCONNECTOR_URI();
		// The broker is started in this JVM, unlike the server process; the finally block stops it
		// and deletes its record.
		MQHelperFactory.startMQServer(String.valueOf(id));
		try {
			Connection con = new ActiveMQConnectionFactory("system", "manager", url).createConnection();
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue("q1"));
			producer.send(session.createTextMessage("one"));
			producer.send(session.createTextMessage("two"));
			// Both messages are sent and the connection is closed before browsing, so that both
			// are on the queue when it is read.
			con.close();
			// a broker that does not run gives nothing, and is not asked again for the next one
			assertNull(browse("mq.client.brokerurl", "tcp://127.0.0.1:" + MQServerProcess.freePort(), "mq.client.ip",
					"127.0.0.1", "mq.client.port", MQServerProcess.freePort(), "JMSDestination", "q1"));
			Object[] params = { "mq.client.brokerurl", url, "mq.client.user", "system", "mq.client.password", "manager",
					"mq.client.ip", "127.0.0.1", "mq.client.port", broker.getJMX_PORT(), "mq.client.brokerName", "jmx1",
					"JMSDestination", "q1" };
			// Browsing returns the messages in the order they were sent.
			assertEquals("[one, two]", browse(params).toString());
			ClientHelper client = new ClientHelper();
			client.init(request(null, params), null);
			// Browsing leaves the messages in place, so the JMX queue size is still 2.
			assertEquals(2, JMXBrokerFacade.getInstanceRemoteJMXBrokerFacade(client).getQueue("q1").getQueueSize());
		} finally {
			MQHelperFactory.getMQHelper(String.valueOf(id)).stop();
			// the broker list of the pager test holds the fixture's brokers only
			f.manager.deleteMQServer(new String[] { String.valueOf(id) });
		}
	}
}
