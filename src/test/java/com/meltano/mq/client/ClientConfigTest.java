/*
 * Drives the client configuration services directly against the "kettle" pool. It covers node
 * factories and their parameter maps, nodes on those factories, the older MqNode layout with
 * connection parameters, router node links and client CA files. Each test creates its own rows and
 * checks them both through the service and with raw count queries. The counts assume no earlier
 * rows with the same names. Whether a factory is deleted depends on whether any node still uses
 * it, so nodes have to go first.
 */
package com.meltano.mq.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.tag.pager.ListInfo;
import com.meltano.mq.CAInfo;
import com.meltano.mq.broker.RouterServerService;
import com.meltano.mq.broker.bean.RouterServer;
import com.meltano.mq.client.bean.MQNode;
import com.meltano.mq.client.bean.MQNodeFactory;
import com.meltano.mq.client.impl.MQNodeFactoryManagerImpl;
import com.meltano.mq.client.impl.MQNodeManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.frameworkset.spi.assemble.Pro;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 9: client nodes, connection factories, the older node layout, client CA files and router
 * nodes, each through its own service.
 */
public class ClientConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Counts rows for one string id on the "kettle" pool and returns the first column of the first
	 * row.
	 */
	private static int count(String sql, String id) throws Exception {
		PreparedDBUtil pd = new PreparedDBUtil();
		pd.preparedSelect("kettle", sql);
		pd.setString(1, id);
		pd.executePrepared();
		return pd.getInt(0, 0);
	}

	/**
	 * Builds an unsaved node whose destination is "dest." plus its name. These tests use destType
	 * 0 for queues and 1 for topics.
	 */
	private static MQNode node(String name, String factoryId, int destType) {
		MQNode n = new MQNode();
		n.setNode_name(name);
		n.setNode_factory_id(factoryId);
		n.setDest_type(destType);
		n.setDestination("dest." + name);
		return n;
	}

	/**
	 * Builds an older-layout node aimed at a fixed local broker address. destType 2 marks a router
	 * node in routerNodesAndTheirLinks.
	 */
	private static MqNode oldNode(String name, int destType) {
		MqNode n = new MqNode();
		n.setNODE_NAME(name);
		n.setSERVER_URL("tcp://127.0.0.1:61616");
		n.setDEST_TYPE(destType);
		n.setDESTINATION("dest." + name);
		return n;
	}

	@Test
	public void nodesAndFactoriesWithTheirParameters() throws Exception {
		MQNodeFactoryManagerImpl factories = new MQNodeFactoryManagerImpl();
		MQNodeFactory f = new MQNodeFactory();
		f.setNode_factory_name("f1");
		f.setServer_url("tcp://127.0.0.1:1");
		// Returns the new id as a string; this is the NODE_ID of the parameter rows counted below.
		String fid = factories.addMQNodeFactory(f);
		assertTrue(factories.isExistSameName("f1"));
		assertFalse(factories.isExistSameName("f2"));
		// a CMQ factory gets the four connection parameter maps
		String params = "select count(distinct MAP_NAME) from MQ_NODE_PARAMS where NODE_ID=?";
		assertEquals(4, count(params, fid));
		f.setNode_factory_id(fid);
		f.setServer_url("tcp://127.0.0.1:2");
		factories.updateMQNodeFactory(f);
		assertEquals("tcp://127.0.0.1:2", factories.getByNameMQNodeFactory("f1").getServer_url());
		// Filters by name with offset 0 and up to ten rows, and expects one match in total.
		assertEquals(1, factories.queryMQNodeFactory(Collections.singletonMap("node_factory_name", "f1"), 0, 10, true).getTotalSize());
		f.setNode_factory_name("tlq");
		f.setFactory_type(MQNodeFactory.FACTORY_TLQ);
		// A TLQ factory gets no parameter rows.
		assertEquals(0, count(params, factories.addMQNodeFactory(f)));

		MQNodeManagerImpl nodes = new MQNodeManagerImpl();
		String q = nodes.addMQNode(node("newqueue", fid, 0));
		String t = nodes.addMQNode(node("newtopic", fid, 1));
		assertTrue(nodes.isExistSameNodeName("newqueue"));
		assertFalse(nodes.isExistSameNodeName("newqueue2"));
		MQNode topic = nodes.getByNameMQNode("newtopic");
		assertEquals(t, topic.getNode_id());
		topic.setDestination("renamed");
		nodes.updateMQNode(topic);
		assertEquals("renamed", nodes.getByIdMQNode(t).getDestination());
		Map<String, String> filter = new HashMap<String, String>();
		filter.put("node_name", "new");
		filter.put("dest_type", "1");
		// "new" matches both node names, so the name filter is partial, and dest_type "1" narrows
		// the result to the topic.
		List<?> topics = nodes.queryMQNodeList(filter, 0, 10, true).getDatas();
		assertEquals(1, topics.size());
		assertEquals("newtopic", ((MQNode) topics.get(0)).getNode_name());
		filter.remove("dest_type");
		// Without the type filter both nodes match. Offset 1 with size 1 returns one row out of a
		// total of 2.
		ListInfo page = nodes.queryMQNodeList(filter, 1, 1, true);
		assertEquals(2, page.getTotalSize());
		assertEquals(1, page.getDatas().size());
		// Returns "" when every named node is a topic, and otherwise includes the names that are
		// not topics.
		assertEquals("", nodes.isTopicNode(new String[] { "newtopic" }));
		assertTrue(nodes.isTopicNode(new String[] { "newqueue" }).contains("newqueue"));

		// a factory that nodes use is kept, a free one is deleted with its parameters
		assertTrue(factories.checkNodeFactoryIdQuote(new String[] { fid }).contains("newqueue,newtopic"));
		// The in-use report lists the using nodes comma-joined, and the factory is still there
		// after it.
		assertEquals("f1", factories.getByIdMQNodeFactory(fid).getNode_factory_name());
		nodes.delMQNode(new String[] { q, t });
		assertNull(nodes.getByIdMQNode(q));
		// Once its nodes are gone the report is empty, and the factory and its four parameter maps
		// are removed.
		assertEquals("", factories.checkNodeFactoryIdQuote(new String[] { fid }));
		assertNull(factories.getByIdMQNodeFactory(fid));
		assertEquals(0, count(params, fid));
	}

	@Test
	public void olderNodeLayoutWithConnectionParams() throws Exception {
		MqNodeService service = new MqNodeService();
		int id = service.addNode(oldNode("old1", 0));
		String sid = String.valueOf(id);
		// Returns false when the name is already taken.
		assertFalse(service.checkNodeName("old1"));
		assertTrue(service.checkNodeName("oldthree"));
		// the node starts with the default connection parameters
		assertEquals("0", service.getNodeConfParamPro(sid).getString("sendTimeout"));
		assertEquals("1000", service.getNodeConfParamPro("connection.params.prefetchPolicy", sid).getString("queuePrefetch"));
		Pro timeout = new Pro();
		timeout.setName("sendTimeout");
		timeout.setValue("1234");
		// The single override replaces the default and is the node's only MQ_CON_PARAMS row, so
		// defaults are not stored as rows.
		service.insertConParams(id, Collections.singletonList(timeout));
		assertEquals("1234", service.getNodeConfParamPro(sid).getString("sendTimeout"));
		assertEquals(1, count("select count(1) from MQ_CON_PARAMS where NODE_ID=?", sid));

		MqNode stored = service.getNodeByName("old1");
		assertEquals(id, stored.getNODE_ID());
		stored.setDESTINATION("renamed");
		service.modifyNode(stored);
		assertEquals("renamed", service.getNodeByName("old1").getDESTINATION());
		service.addNode(oldNode("oldtwo", 1));
		Map<String, String> filter = new HashMap<String, String>();
		filter.put("nodeName_", "old");
		// The nodeName_ filter matches "old1" and "oldtwo". Offset 0 with size 1 returns one row
		// out of a total of 2.
		assertEquals(2, service.getMqNode(filter, 0, 1).getTotalSize());
		assertEquals(1, service.getMqNode(filter, 0, 1).getDatas().size());
		// Maps comma-separated ids to node names.
		assertEquals("old1", service.nodeNamesDel(sid));

		service.deleteNode(sid);
		assertNull(service.getNodeByName("old1"));
		// Deleting the node also removes its parameter rows.
		assertEquals(0, count("select count(1) from MQ_CON_PARAMS where NODE_ID=?", sid));
	}

	@Test
	public void routerNodesAndTheirLinks() throws Exception {
		MqNodeService nodes = new MqNodeService();
		nodes.addNode(oldNode("rqueue", 0));
		// Only the node with dest type 2 is listed as a router node.
		String router = String.valueOf(nodes.addNode(oldNode("router", 2)));
		MqRouterNodeService routers = new MqRouterNodeService();
		assertEquals(1, routers.getMqRouterNode(0, 10).getTotalSize());
		assertEquals("router", ((MqRouterNode) routers.getAllMqRouterNode().get(0)).getNODE_NAME());
		// Links made with and without an owner type are kept apart: the untyped lookup sees one
		// link, and the untyped delete leaves the CAMEL link in place.
		routers.addRouterNodeInBroker("7", new String[] { router });
		routers.addRouterNodeInBroker("7", new String[] { router }, "CAMEL");
		assertEquals(1, routers.getExistRouterNode("7").size());
		routers.delRouterNodeInBroker("7", new String[] { router });
		assertEquals(0, routers.getExistRouterNode("7").size());
		assertEquals(1, routers.getExistRouterNode("7", "CAMEL").size());

		RouterServer server = new RouterServer();
		server.setSERVER_NAME("camel1");
		int serverId = new RouterServerService().addRouterServer(server);
		// Resolves a server name to its id, returned as a string.
		assertEquals(String.valueOf(serverId), routers.getCamelServerId("camel1"));
	}

	/**
	 * Writes UTF-8 content into the per-test folder, replacing any earlier file of the same name.
	 */
	private File file(String name, String content) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void clientCaFilesStoredThenWrittenBack() throws Exception {
		Client_CAService service = new Client_CAService();
		// unique names, so files written by an earlier run are not taken for this one's
		String prefix = tmp.getRoot().getName();
		Client_CA ca = new Client_CA();
		ca.setCA_NAME("ca1");
		ca.setKS_FILE(file("ks", "key store 1").getPath());
		// Names a file that is never created, so adding the CA reads only the key store.
		ca.setTS_FILE(new File(tmp.getRoot(), "none").getPath());
		ca.setCA_KSORIN_NAME(prefix + ".ks");
		ca.setCA_TSORIN_NAME(prefix + ".ts");
		ca.setKS_PASSWORD("kspass");
		ca.setCA_DATE(new GregorianCalendar(2024, 0, 1, 1, 0).getTime());
		int id = service.addNode(ca);
		assertFalse(service.checkCaName("ca1"));
		assertTrue(service.checkCaName("ca2"));
		// Returns paths to files the service writes out; reading them back checks the stored
		// content.
		CAInfo info = Client_CAService.getClientCA(String.valueOf(id));
		assertEquals("key store 1", read(info.getKs_file()));
		assertEquals("kspass", info.getKs_password());

		// twelve hours later, both files (the trust store for the first time)
		ca.setCA_ID(id);
		ca.setKS_FILE(file("ks", "key store 2").getPath());
		ca.setTS_FILE(file("ts", "trust store 2").getPath());
		ca.setCA_DATE(new GregorianCalendar(2024, 0, 1, 13, 0).getTime());
		// The later date is what makes modifyNode write both files.
		service.modifyNode(ca);
		info = Client_CAService.getClientCA(String.valueOf(id));
		assertEquals("key store 2", read(info.getKs_file()));
		assertEquals("trust store 2", read(info.getTs_file()));
		// same date, flagged as updated
		ca.setKS_FILE(file("ks", "key store 3").getPath());
		// With the date unchanged, NEEDSUPDATE 1 is what makes the new key store get written.
		ca.setNEEDSUPDATE(1);
		service.modifyNode(ca);
		assertEquals("key store 3", read(Client_CAService.getClientCA(String.valueOf(id)).getKs_file()));

		// Lists the CA rows with offset 0 and up to ten rows.
		assertEquals(1, service.getMqNode(0, 10).getTotalSize());
		assertEquals("ca1", service.caNamesDel(String.valueOf(id)));
		service.deleteNode(String.valueOf(id));
		assertEquals(0, service.getMqNode().getTotalSize());
	}

	@Test
	public void deletingNoFactoryFailsWithTheDeclaredException() {
		// Both an empty id array and null ids must raise MQNodeFactoryException.
		MQNodeFactoryManagerImpl factories = new MQNodeFactoryManagerImpl();
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0)
					factories.delMQNodeFactory(new String[0]);
				else
					factories.checkNodeFactoryIdQuote(null);
				fail();
			} catch (MQNodeFactoryException expected) {
			}
		}
	}
}
