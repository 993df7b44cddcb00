/*
 * Checks the rules the broker configuration paths of BrokerManagerImpl keep: name checks scoped to
 * a broker, owner type and policy type, deletes that remove only the owner's dependent rows, a
 * running broker kept from deletion, paged lists reporting full totals, and bad ids finding and
 * deleting nothing. A last test restarts a server process three times on one directory and adds
 * records over RPC after each start. Every test runs after clear() empties the broker tables, so
 * counts and names such as "a" are exact. refused() folds the two ways a call declines, a false
 * return or an MQServiceException, into one boolean, so many refusals compare as one list.
 */
package com.meltano.mq.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.meltano.mq.MQHelperFactory;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.MQGroup;
import com.meltano.mq.broker.MQUsers;
import com.meltano.mq.broker.MQ_CONNECTORS;
import com.meltano.mq.broker.bean.MQ_REAL_NODES;
import com.meltano.mq.broker.bean.MQ_VIRTUAL_NODES;
import com.frameworkset.util.ListInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the broker configuration paths of BrokerManagerImpl rest on: names unique per broker,
 * the delete cascades, paged totals and ids that are not there.
 */
public class BrokerRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final BrokerFixtures f = new BrokerFixtures();
	private final BrokerManagerImpl m = f.manager;

	/**
	 * Tests compare absolute counts and list every broker, so rows from an earlier test would
	 * break them.
	 */
	@Before
	public void clear() throws Exception {
		f.clear();
	}

	@Test
	public void namesAreCheckedPerBrokerAndDuplicatesRefused() throws Exception {
		int a = f.addBroker("a");
		int b = f.addBroker("b");
		BrokerFixtures.Children ca = f.addChildren(a, "");
		// Broker b's children carry the b- prefix, so the unprefixed names exist only under a:
		// every check on a reports taken (true), every check on b free (false).
		BrokerFixtures.Children cb = f.addChildren(b, "b-");
		assertEquals(Arrays.asList(true, true, true, true, true, true, true, true, true), nameChecks(a, ca.virtualNode));
		assertEquals(Arrays.asList(false, false, false, false, false, false, false, false, false), nameChecks(b, cb.virtualNode));
		// the same name under another owner type or policy type, and broker names
		assertFalse(m.checkMqRouterSameName("route", String.valueOf(a), "CAMEL"));
		assertFalse(m.checkMqMenName("orders", String.valueOf(a), 0));
		assertEquals(Arrays.asList(true, false), Arrays.asList(m.checkMQserverName("a"), m.checkMQserverName("c")));
		// the adds that check for themselves refuse a duplicate
		MQ_VIRTUAL_NODES virtual = new MQ_VIRTUAL_NODES();
		virtual.setBROKER_ID(a);
		virtual.setNODE_NAME("all");
		MQ_REAL_NODES real = new MQ_REAL_NODES();
		real.setVIRTUAL_NODEID(ca.virtualNode);
		real.setDESTINATION_NAME("one");
		// addVirtualNode returns an id, so a null or an exception counts as refused; the counts
		// below show no second row was written.
		assertEquals(Arrays.asList(true, true), Arrays.asList(
				refused(() -> m.addVirtualNode(virtual) != null), refused(() -> m.addRealNode(real))));
		assertEquals(1, f.count("MQ_VIRTUAL_NODES", "NODE_NAME = ?", "all"));
		assertEquals(1, f.count("MQ_REAL_NODES", "DESTINATION_NAME = ?", "one"));
	}

	@Test
	public void deletesCascadeToTheirOwnRowsOnly() throws Exception {
		int a = f.addBroker("a");
		int b = f.addBroker("b");
		BrokerFixtures.Children ca = f.addChildren(a, "");
		BrokerFixtures.Children cb = f.addChildren(b, "");
		// a router server's rule whose owner id equals broker a's id
		m.addMqRouter(f.rule(a, "CAMEL", "camel", 1));
		String full = "{connectors=2, memConf=2, mirrors=1, virtualNodes=1, realNodes=1, users=2, groups=2, members=2,"
				+ " permissions=7, routers=1}";
		// a group renamed takes its permissions along, a group, user or virtual destination deleted
		// takes its permissions, memberships or real destinations; broker a's rows of the same names stay
		MQGroup readers = m.getMQGroupById(String.valueOf(cb.group));
		readers.setGROUP_NAME("writers");
		m.modifyGroup(readers);
		// Deleting b's admins group takes its six permissions and the default user's membership;
		// deleting the user takes its readers membership, leaving members=0, users=1 (system),
		// groups=1 and permissions=1 (writers).
		m.deleteGroup(String.valueOf(groupId(b, "admins")), String.valueOf(b));
		m.delMQUsers(String.valueOf(cb.user));
		m.delVirtualNode(new String[] { String.valueOf(cb.virtualNode) });
		assertEquals("{connectors=2, memConf=2, mirrors=1, virtualNodes=0, realNodes=0, users=1, groups=1, members=0,"
				+ " permissions=1, routers=1}", f.childRows(b).toString());
		// The renamed group's permission now carries writers, while broker a's readers permission
		// is untouched.
		assertEquals(Arrays.asList(1, 1), Arrays.asList(f.count("MQ_PERMISSIONS", "BROKER_ID = ? and GROUP_NAME = ?", b, "writers"),
				f.count("MQ_PERMISSIONS", "BROKER_ID = ? and GROUP_NAME = ?", a, "readers")));
		assertEquals(full, f.childRows(a).toString());

		m.deleteMQServer(new String[] { String.valueOf(a) });
		// Every count is a single digit, so replacing each = and digit with =0 gives the all-zero
		// form: connectors=2 becomes connectors=0.
		assertEquals(full.replaceAll("=\\d", "=0"), f.childRows(a).toString());
		// The CAMEL rule survives although its OWNER equals a's id, because the cascade also
		// matches the owner type.
		assertEquals(1, f.count("MQ_ROUTERS", "OWNER = ? and OWNER_TYPE = ?", a, "CAMEL"));
		assertEquals(Arrays.asList("b"), brokerNames());
	}

	@Test
	public void aRunningBrokerIsNotDeleted() throws Exception {
		int running = f.addBroker("running");
		int stopped = f.addBroker("stopped");
		f.addChildren(running, "");
		MQ_CONNECTORS connector = m.getMQ_CONNECTORS(String.valueOf(running)).get(0);
		try (ServerSocket socket = new ServerSocket(0)) {
			// Port 0 asks for a free port; the socket is closed again before the broker binds that
			// port.
			connector.setCONNECTOR_URI("tcp://127.0.0.1:" + socket.getLocalPort());
		}
		m.modifyMQ_CONNECTORS(connector);
		Broker broker = f.listed(running);
		broker.setDATADIRECTORY(tmp.newFolder("data").getPath());
		m.modifyMQServer(broker);
		MQHelperFactory.startMQServer(String.valueOf(running));
		try {
			// The call reports false yet still deletes the stopped broker; only the running one is
			// kept, with every child row.
			assertFalse(m.deleteMQServer(new String[] { String.valueOf(running), String.valueOf(stopped) }));
			assertEquals(Arrays.asList("running"), brokerNames());
			assertEquals("{connectors=2, memConf=2, mirrors=1, virtualNodes=1, realNodes=1, users=2, groups=2, members=2,"
					+ " permissions=7, routers=1}", f.childRows(running).toString());
		} finally {
			// Stopped in finally, so a failed assertion never leaves the broker running into later
			// tests.
			MQHelperFactory.getMQHelper(String.valueOf(running)).stop();
		}
		assertEquals(true, m.deleteMQServer(new String[] { String.valueOf(running) }));
		assertEquals(0, brokerNames().size());
	}

	@Test
	public void pagedListsCountEveryRowNotOnlyThePage() throws Exception {
		// threeOfEach leaves three rows in every list checked here: three brokers, and under a
		// three connectors and three policies (one default each plus two added), three users and
		// groups, three rules, mirrors and virtual destinations, three real destinations and three
		// readers permissions.
		BrokerFixtures.Children c = f.threeOfEach();
		int a = c.broker;
		Map<String, Object> byUser = f.params("userid", c.user);
		byUser.put("BROKER_ID", String.valueOf(a));
		Map<String, Object> byGroup = f.params("groupid", c.group);
		byGroup.put("BROKER_ID", String.valueOf(a));
		// every list holds three rows; each page asks for two
		Map<String, ListInfo> pages = new LinkedHashMap<String, ListInfo>();
		pages.put("brokers", m.getBrokers(0, 2));
		pages.put("connectors", m.getMQ_CONNECTORS(0, 2, a));
		pages.put("memConf", m.getMQ_MEM_CONF(0, 2, a));
		pages.put("mirrors", m.getMQ_MIRROR_TABLE(0, 2, a));
		pages.put("users", m.getMQUsers(0, 2, a));
		pages.put("groups", m.getMQGroup(String.valueOf(a), 0, 2));
		pages.put("userPermissions", m.getUserPermisstions(byUser, 0, 2));
		pages.put("groupPermissions", m.getGroupPermisstions(byGroup, 0, 2));
		pages.put("routers", m.getMqRouter(0, 2, a, "MQ"));
		pages.put("virtualNodes", m.getMQ_VIRTUAL_NODESList(0, 2, f.params("BROKER_ID", a), true));
		pages.put("realNodes", m.getMQ_REAL_NODESList(0, 2, f.params("VIRTUAL_NODEID", c.virtualNode), true));
		List<String> seen = new ArrayList<String>();
		for (Map.Entry<String, ListInfo> page : pages.entrySet())
			seen.add(page.getKey() + " " + page.getValue().getDatas().size() + "/" + page.getValue().getTotalSize());
		List<String> expected = new ArrayList<String>();
		for (String list : pages.keySet())
			expected.add(list + " 2/3");
		assertEquals(expected, seen);
		// The first argument is a row offset: starting at row 2 with a page of two leaves only the
		// third user.
		assertEquals(1, m.getMQUsers(2, 2, a).getDatas().size());
	}

	@Test
	public void idsThatAreNotThereFindNothingAndDeleteNothing() throws Exception {
		int a = f.addBroker("a");
		BrokerFixtures.Children c = f.addChildren(a, "");
		String before = f.childRows(a).toString();
		for (String bad : new String[] { "x", "999999" })
			assertEquals(Arrays.asList(null, null, null, null, null, null, null, null), Arrays.asList(
					m.getMQUsersById(bad), m.getMQGroupById(bad), m.getMQ_CONNECTORSById(bad), m.getMQ_MEM_CONFById(bad),
					m.getMQ_MIRROR_TABLEById(bad), m.getMQ_ROUTERSById(bad), m.getMQ_VIRTUAL_NODESById(bad),
					m.getRealNodeById(bad)));
		// a list of ids with one bad id is refused whole
		assertEquals(Arrays.asList(true, true, true, true, true, true, true, true, true), Arrays.asList(
				refused(() -> m.delMQ_CONNECTORS(c.connector + ",x")),
				refused(() -> m.delMQ_MEM_CONF(c.memConf + ",x")),
				refused(() -> m.delMQ_MIRROR_TABLE(c.mirror + ",x")),
				refused(() -> m.delMQUsers(c.user + ",x")),
				refused(() -> m.deleteGroup(c.group + ",x", String.valueOf(a))),
				refused(() -> m.deleteMQ_ROUTERS(c.router + ",x")),
				refused(() -> m.delVirtualNode(new String[] { String.valueOf(c.virtualNode), "x" })),
				refused(() -> m.delRealNode(new String[] { String.valueOf(c.realNode), "x" })),
				refused(() -> m.deleteMQServer(new String[0]))));
		// Unchanged counts show each refused delete also kept the valid id in its list.
		assertEquals(before, f.childRows(a).toString());
		assertNull(m.getLobName("999999"));
	}

	/**
	 * Broker names in the order the broker list returns them.
	 */
	private List<String> brokerNames() {
		List<String> names = new ArrayList<String>();
		for (Object broker : m.getBrokers().getDatas())
			names.add(((Broker) broker).getBROKER_NAME());
		return names;
	}

	/**
	 * Finds a broker's group id by name, failing the test when no such group exists.
	 */
	private int groupId(int broker, String name) {
		for (Object group : m.getAllGroup(String.valueOf(broker)))
			if (((MQGroup) group).getGROUP_NAME().equals(name))
				return ((MQGroup) group).getGROUP_ID();
		throw new AssertionError("no group " + name);
	}

	/** Each name check, on the given broker, for the names addChildren gives with no prefix. */
	private List<Boolean> nameChecks(int broker, int virtualNode) throws Exception {
		// Builds the nine checks in a fixed order, so the callers' expected lists line up; policy
		// type 1 matches what addChildren writes.
		String id = String.valueOf(broker);
		MQUsers user = new MQUsers();
		user.setBROKER_ID(broker);
		user.setUSER_NAME("alice");
		MQ_VIRTUAL_NODES virtual = new MQ_VIRTUAL_NODES();
		virtual.setBROKER_ID(broker);
		virtual.setNODE_NAME("all");
		MQ_REAL_NODES real = new MQ_REAL_NODES();
		real.setVIRTUAL_NODEID(virtualNode);
		real.setDESTINATION_NAME("one");
		return Arrays.asList(m.checkMQ_CONNECTORSName("stomp", id), m.checkMqMenName("orders", id, 1),
				m.checkMirrorName("mirror", id), m.checkMQUsersName(user), m.checkGroupNameSame("readers", id),
				m.checkMQ_PERMISSIONS(f.permission(broker, "readers", "orders.>")),
				m.checkMqRouterSameName("route", id, "MQ"), m.checkVirtualNode(virtual), m.checkRealNode(real));
	}

	/** True when a call is refused: it returns false or throws MQServiceException. */
	private static boolean refused(Callable<Boolean> call) throws Exception {
		try {
			// A true result means the call went through, so it is negated.
			return !call.call();
		} catch (MQServiceException e) {
			return true;
		}
	}

	@Test
	public void keysStayUniqueAcrossServerRestarts() throws Exception {
		java.io.File dir = tmp.newFolder("server");
		for (int start = 0; start < 3; start++) {
			MQServerProcess server = new MQServerProcess(dir, "");
			try {
				BrokerManagerInf remote = com.meltano.mq.MQUtil.getRPCService(server.addr("mq.brokerservice"), BrokerManagerInf.class);
				MQ_CONNECTORS connector = new MQ_CONNECTORS();
				connector.setBROKER_ID(remote.addMQServer(f.broker("broker" + start)));
				connector.setCONNECTOR_NAME("stomp");
				connector.setCON_PROTOCOL("stomp");
				connector.setCONNECTOR_URI("stomp://127.0.0.1:61613");
				assertEquals(true, remote.addMQ_CONNECTORS(connector) > 0);
			} finally {
				// Stopped in finally, so the next start opens the same directory in a new process.
				server.stop();
			}
		}
	}
}
