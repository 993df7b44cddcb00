/*
 * Runs one broker through its whole life in BrokerManagerImpl: created, checked for the rows a new
 * broker gets, given one child record of each kind, read back through every list and by-id getter,
 * changed record by record, given key and trust stores, then deleted. BrokerFixtures writes the
 * records and counts table rows with its own SQL, so each step is checked against the tables and
 * not only through the manager's getters. The changes reuse the objects read back, so each
 * re-fetch by id shows the value was stored and not just set locally. The temporary folder holds
 * the store files and the SSL directory.
 */
package com.meltano.mq.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltano.mq.CAInfo;
import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.BrokerServerService;
import com.meltano.mq.broker.MQGroup;
import com.meltano.mq.broker.MQUsers;
import com.meltano.mq.broker.MQ_CONNECTORS;
import com.meltano.mq.broker.MQ_MEM_CONF;
import com.meltano.mq.broker.MQ_MIRROR_TABLE;
import com.meltano.mq.broker.MQ_PERMISSIONS;
import com.meltano.mq.broker.MQ_ROUTERS;
import com.meltano.mq.broker.bean.MQ_REAL_NODES;
import com.meltano.mq.broker.bean.MQ_VIRTUAL_NODES;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 2: a broker and its child records written, listed, changed and deleted through
 * BrokerManagerImpl, checked against the tables.
 */
public class BrokerManagerImplTest {
	/**
	 * A fresh directory for each test, removed afterwards; it receives the key and trust store
	 * files and the SSL directory.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The fixtures and this test share one manager, so records the fixtures write are the ones
	 * this test reads and changes.
	 */
	private final BrokerFixtures f = new BrokerFixtures();
	private final BrokerManagerImpl m = f.manager;

	@Test
	public void brokerWithChildrenIsCreatedListedChangedAndDeleted() throws Exception {
		Broker broker = f.broker("job");
		// A non-default persistence type, checked again once the broker is listed, so a value lost
		// on the way would show.
		broker.setPERSISTENT_TYPE(3);
		int id = m.addMQServer(broker);
		String bid = String.valueOf(id);
		// a new broker's default rows
		assertEquals(1, f.count("MQ_USERS", "BROKER_ID = ? and USER_NAME = ? and USER_PASSWORD = ?", id, "system", "manager"));
		// The default admins group holds exactly one member, the default user checked above.
		assertEquals(1, f.count("GROUP_USERS u, MQ_GROUP g", "u.GROUP_ID = g.GROUP_ID and g.BROKER_ID = ? and g.GROUP_NAME = ?", id, "admins"));
		assertEquals(1, f.count("MQ_CONNECTORS", "BROKER_ID = ? and ISMONITOR = 1", id));
		// Six default permissions of the admins group; the totals below add these to the one
		// addChildren writes, giving 7.
		assertEquals(6, f.count("MQ_PERMISSIONS", "BROKER_ID = ? and GROUP_NAME = ?", id, "admins"));
		BrokerFixtures.Children c = f.addChildren(id, "");
		int second = m.addMqRouter(f.rule(id, "MQ", "route2", 2));
		// Each count is the new broker's default rows plus the children: connectors 1 + 1, users
		// system + 1, groups admins + 1, members 1 + 1, permissions 6 + 1, routers route + route2.
		// memConf=2 shows a new broker also comes with one policy row of its own. childRows keeps
		// insertion order, so the string compares field by field.
		assertEquals("{connectors=2, memConf=2, mirrors=1, virtualNodes=1, realNodes=1, users=2, groups=2, members=2,"
				+ " permissions=7, routers=2}", f.childRows(id).toString());

		// listed whole, with the stored values
		Broker listed = f.listed(id);
		assertEquals(3, listed.getPERSISTENT_TYPE());
		List<MQ_CONNECTORS> connectors = m.getMQ_CONNECTORS(id).getDatas();
		// The connector is picked by id, since the default monitor connector is also listed.
		assertEquals("61613", connectors.stream().filter(x -> x.getCONNECTOR_ID() == c.connector).findAny().get().getCONNECTOR_PORT());
		List<MQ_MEM_CONF> policies = m.getMQ_MEM_CONF(id).getDatas();
		// A stored zero must come back as zero.
		assertEquals(0, policies.stream().filter(x -> x.getCONFIG_ID() == c.memConf).findAny().get().getPRODUCERFLOWCONTROL());
		// Only one mirror exists, so the first listed is the one addChildren wrote.
		assertEquals(1, ((MQ_MIRROR_TABLE) m.getMQ_MIRROR_TABLE(id).getDatas().get(0)).getCOPYMESSAGE());
		assertEquals(2, m.getMQUsers(id).getDatas().size());
		assertEquals(2, m.getMQGroup(bid).getDatas().size());
		assertEquals("alice", m.getUserNames(String.valueOf(c.user)));
		// The user belongs only to the readers group, so its single group is that one.
		assertEquals("readers", ((MQGroup) m.getExistGroup(String.valueOf(c.user)).get(0)).getGROUP_NAME());
		assertEquals(1, m.getMQ_VIRTUAL_NODESList(f.params("BROKER_ID", id)).getDatas().size());
		assertEquals(1, m.getMQ_REAL_NODESList(f.params("VIRTUAL_NODEID", c.virtualNode)).getDatas().size());
		// Rules are listed by ORDERBY: route (1) before route2 (2).
		assertEquals(Arrays.asList(c.router, second), routerIds(m.getMqRouter(id, "MQ").getDatas()));

		// changed, then fetched by id
		listed.setBROKER_NAME("job2");
		// After the rename, the name check reports job2 as taken.
		assertTrue(m.modifyMQServer(listed));
		assertTrue(m.checkMQserverName("job2"));
		MQ_CONNECTORS con = m.getMQ_CONNECTORSById(String.valueOf(c.connector));
		con.setCONNECTOR_PORT("61614");
		assertTrue(m.modifyMQ_CONNECTORS(con));
		assertEquals("61614", m.getMQ_CONNECTORSById(String.valueOf(c.connector)).getCONNECTOR_PORT());
		MQ_MEM_CONF mem = m.getMQ_MEM_CONFById(String.valueOf(c.memConf));
		mem.setMEM_LIMIT("2mb");
		assertTrue(m.modifyMQ_MEM_CONF(mem));
		assertEquals("2mb", m.getMQ_MEM_CONFById(String.valueOf(c.memConf)).getMEM_LIMIT());
		MQ_MIRROR_TABLE mirror = m.getMQ_MIRROR_TABLEById(String.valueOf(c.mirror));
		mirror.setMIRROR_PREFIX("VirtualTopic.Copy.");
		assertTrue(m.modifyMirror(mirror));
		assertEquals("VirtualTopic.Copy.", m.getMQ_MIRROR_TABLEById(String.valueOf(c.mirror)).getMIRROR_PREFIX());
		MQ_VIRTUAL_NODES virtual = m.getMQ_VIRTUAL_NODESById(String.valueOf(c.virtualNode));
		virtual.setFORWARDONLY(1);
		assertTrue(m.upVirtualNode(virtual));
		assertEquals(1, m.getMQ_VIRTUAL_NODESById(String.valueOf(c.virtualNode)).getFORWARDONLY());
		MQ_REAL_NODES real = m.getRealNodeById(String.valueOf(c.realNode));
		real.setDESTINATION_TYPE(1);
		assertTrue(m.upRealNode(real));
		assertEquals(1, m.getRealNodeById(String.valueOf(c.realNode)).getDESTINATION_TYPE());
		MQUsers user = m.getMQUsersById(String.valueOf(c.user));
		user.setUSER_PASSWORD("changed");
		assertTrue(m.modifyMQUsers(user));
		assertEquals("changed", m.getMQUsersById(String.valueOf(c.user)).getUSER_PASSWORD());
		MQGroup group = m.getMQGroupById(String.valueOf(c.group));
		group.setGROUP_NAME("consumers");
		// Permissions store the group name as text; the lookup by group id below shows the rename
		// carried over to the group's permission row.
		assertTrue(m.modifyGroup(group));
		Map<String, Object> byGroup = f.params("groupid", c.group);
		byGroup.put("BROKER_ID", bid);
		List permissions = m.getGroupPermisstions(byGroup).getDatas();
		assertEquals("consumers", ((MQ_PERMISSIONS) permissions.get(0)).getGROUP_NAME());
		MQ_ROUTERS rule = m.getMQ_ROUTERSById(String.valueOf(second));
		assertEquals(2, rule.getORDERBY());
		rule.setORDERBY(0);
		// Lowering route2's ORDERBY from 2 to 0 puts it before route (1), so the listed order
		// flips.
		assertTrue(m.updateMQ_ROUTERSOrder(Arrays.asList(rule)));
		assertEquals(Arrays.asList(second, c.router), routerIds(m.getMqRouter(id, "MQ").getDatas()));
		assertTrue(m.delGroupUsers(String.valueOf(c.group), new String[] { String.valueOf(c.user) }));
		// With its only member removed, the group reports no users.
		assertEquals(0, m.getExistUser(String.valueOf(c.group)).size());

		// key and trust stores kept in mq_big_lob, read back into the broker's SSL directory
		File ks = write("broker.ks", "keystore");
		File ts = write("broker.ts", "truststore");
		listed.setSSL_KS(ks.getPath());
		listed.setSSL_TS(ts.getPath());
		listed.setSSL_KSPASSWORD("kspass");
		listed.setSSL_TSPASSWORD("tspass");
		listed.setSSL_DIRECTORY(new File(tmp.getRoot(), "ssl").getPath());
		listed.setUSE_SSL(1);
		// With zero for both lob ids, both files are stored as new lobs, named after the files;
		// the stored broker then holds their ids in SSL_KS and SSL_TS.
		assertTrue(m.modifyNodeWithKSandTS(listed, 0, 0, "success", "success", null, null));
		// Read back through the service by id to get the lob ids the manager stored in the broker
		// row.
		Broker stored = new BrokerServerService().getBrokerByID(bid);
		assertEquals("broker.ks", m.getLobName(stored.getSSL_KS()));
		assertEquals("broker.ts", m.getLobName(stored.getSSL_TS()));
		ks = write("new.ks", "keystore 2");
		listed.setSSL_KS(ks.getPath());
		// Passing the stored ids with the trust store marked none replaces only the key store; its
		// lob keeps the same id, since the old SSL_KS value now names new.ks.
		assertTrue(m.modifyNodeWithKSandTS(listed, Integer.parseInt(stored.getSSL_KS()), Integer.parseInt(stored.getSSL_TS()),
				"success", "none", "new.ks", null));
		assertEquals("new.ks", m.getLobName(stored.getSSL_KS()));
		// getServerCA writes both lobs out as files: the key store holds the new content, the
		// trust store the first one.
		CAInfo ca = new BrokerServerService().getServerCA(bid);
		assertEquals("keystore 2", new String(Files.readAllBytes(new File(ca.getKs_file()).toPath()), "UTF-8"));
		assertEquals("truststore", new String(Files.readAllBytes(new File(ca.getTs_file()).toPath()), "UTF-8"));
		assertEquals("kspass", ca.getKs_password());

		// deleted with every child row and both stores
		assertTrue(m.deleteMQServer(new String[] { bid }));
		assertEquals("{connectors=0, memConf=0, mirrors=0, virtualNodes=0, realNodes=0, users=0, groups=0, members=0,"
				+ " permissions=0, routers=0}", f.childRows(id).toString());
		// count always adds a where clause, so 1 = 1 counts every lob row; none are left once the
		// broker is gone.
		assertEquals(0, f.count("MQ_BIG_LOB", "1 = 1"));
		// The deleted broker's name is free again.
		assertFalse(m.checkMQserverName("job2"));
		assertEquals(0, m.getBrokers().getDatas().size());
	}

	/**
	 * Writes UTF-8 text to a file in the temporary folder and returns it, to serve as a store
	 * file.
	 */
	private File write(String name, String content) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/**
	 * Keeps the list order, so comparing with a boxed list checks ORDERBY sorting as well as which
	 * rules were listed.
	 */
	private static List<Integer> routerIds(List rules) {
		Integer[] ids = new Integer[rules.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((MQ_ROUTERS) rules.get(i)).getROUTER_ID();
		return Arrays.asList(ids);
	}
}
