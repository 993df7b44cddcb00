/*
 * Checks route rule validation in CamelRouter.checkRouter, then the template service: add,
 * duplicate check, modify, copy from rules, paging and delete. After that it checks the router
 * server service and its cascade over rules and router node links. The rule helper inserts the
 * rule rows, and the count helper reads tables directly to see what a delete left behind. The
 * template test asserts exact totals, so it expects the template table to start empty.
 */
package com.meltano.mq.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;
import com.meltano.mq.CamelException;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.bean.RouterServer;
import com.meltano.mq.client.MqRouterNodeService;

import java.util.Arrays;

import org.junit.Test;

/**
 * Route rule checking, route templates and router servers through their services, as the console
 * pages use them.
 */
public class RouteTemplatesAndServersTest {
	/**
	 * GOOD needs no imports. IMPORTED uses SimpleBuilder, so it passes only when IMPORTS is given
	 * with it.
	 */
	private static final String GOOD = "from(\"activemq:queue:a\").to(\"activemq:queue:b\");";
	private static final String IMPORTED = "from(\"activemq:queue:a\").transform(SimpleBuilder.simple(\"${body}!\")).to(\"activemq:queue:b\");";
	private static final String IMPORTS = "import org.apache.camel.builder.SimpleBuilder;";

	/**
	 * Runs one count query on the "mq" pool and binds every argument as a string at positions
	 * 1..n, so an id of 5 goes in as "5". Returns the first column of the first row.
	 */
	private static int count(String sql, Object... args) throws Exception {
		PreparedDBUtil pd = new PreparedDBUtil();
		pd.preparedSelect("mq", sql);
		for (int i = 0; i < args.length; i++)
			pd.setString(i + 1, String.valueOf(args[i]));
		pd.executePrepared();
		return pd.getInt(0, 0);
	}

	/**
	 * Inserts a valid rule row for the given owner and owner type and returns the key addNode
	 * gives it. Callers join these keys with commas for the template copy.
	 */
	private static int rule(int owner, String ownerType, String regular, String imports) throws Exception {
		MQ_ROUTERS rule = new MQ_ROUTERS();
		rule.setOWNER(owner);
		rule.setOWNER_TYPE(ownerType);
		rule.setROUTER_NAME("rule");
		rule.setROUTER_REGULAR(regular);
		rule.setIMPORTCLASS(imports);
		rule.setISVALID(1);
		return new MQ_ROUTERSService().addNode(rule);
	}

	@Test
	public void goodRulesPassTheCheckAndBrokenOnesAreRefused() throws Exception {
		// Null imports are accepted when the rule needs none.
		assertTrue(CamelRouter.checkRouter(null, GOOD));
		assertTrue(CamelRouter.checkRouter(IMPORTS, IMPORTED));
		// unbalanced, an unknown method, a class not imported
		for (String[] broken : new String[][] { { null, "from(\"activemq:queue:a\").to(" },
				{ null, "from(\"activemq:queue:a\").too(\"activemq:queue:b\");" }, { null, IMPORTED } })
			try {
				// The third case is IMPORTED without its import line, so the check must fail on
				// the unresolved SimpleBuilder and not on syntax.
				CamelRouter.checkRouter(broken[0], broken[1]);
				fail(broken[1]);
			} catch (CamelException expected) {
			}
	}

	@Test
	public void templatesAddedListedChangedCopiedFromRulesAndDeleted() throws Exception {
		MQ_ROUTERS_TPLService service = new MQ_ROUTERS_TPLService();
		MQ_ROUTERS_TPL tpl = new MQ_ROUTERS_TPL();
		tpl.setRULES_NAME("copy");
		// The listing at the end expects these rules to read back as exactly GOOD, so the padding
		// must be dropped when the template is stored.
		tpl.setRULES(" " + GOOD + " ");
		tpl.setTPL_DESC("a to b");
		tpl.setTPL_AUTH("admin");
		int first = service.addNode(tpl);
		// True here because a template named "copy" now exists, and adding it a second time must
		// throw MQServiceException.
		assertTrue(service.checkMQ_ROUTERS_TPL(tpl));
		try {
			service.addNode(tpl);
			fail();
		} catch (MQServiceException expected) {
		}
		tpl.setRULES_NAME("imported");
		// False means the new name "imported" is still free.
		assertFalse(service.checkMQ_ROUTERS_TPL(tpl));
		tpl.setRULES(IMPORTED);
		tpl.setIMPORTCLASS(IMPORTS);
		tpl.setRUTE_IMAGE("route.png");
		// The returned key is stored back into tpl so that modifyNode updates this second row.
		tpl.setRULE_TPL_ID(service.addNode(tpl));
		tpl.setTPL_DESC("with an exclamation");
		// A null image leaves the stored one alone: the listing below still reads route.png.
		tpl.setRUTE_IMAGE(null);
		assertTrue(service.modifyNode(tpl));

		// two rules of a broker copied into templates
		String rules = rule(5, "MQ", GOOD, null) + "," + rule(5, "MQ", IMPORTED, IMPORTS);
		// Both rules belong to broker 5. addRuleToTemplate takes their comma-joined keys plus the
		// author name, which makes four templates in total.
		assertTrue(service.addRuleToTemplate(rules, "operator"));
		ListInfo all = service.getRouterTemplate();
		// The listing follows insertion order: 0 is "copy", 1 is "imported", 2 is the copy of the
		// GOOD rule and 3 is the copy of the IMPORTED rule.
		assertEquals(4, all.getDatas().size());
		MQ_ROUTERS_TPL changed = (MQ_ROUTERS_TPL) all.getDatas().get(1);
		assertEquals(Arrays.asList("with an exclamation", "route.png", IMPORTS), Arrays.asList(changed.getTPL_DESC(),
				changed.getRUTE_IMAGE(), changed.getIMPORTCLASS()));
		// A template passes the rule check together with its own imports.
		assertTrue(CamelRouter.checkRouter(changed));
		MQ_ROUTERS_TPL copied = (MQ_ROUTERS_TPL) all.getDatas().get(3);
		assertEquals(Arrays.asList(IMPORTED, IMPORTS, "operator"), Arrays.asList(copied.getRULES(), copied.getIMPORTCLASS(),
				copied.getTPL_AUTH()));
		assertEquals(GOOD, ((MQ_ROUTERS_TPL) all.getDatas().get(0)).getRULES());
		// Offset 2 with one row gives the third template, the copy of the GOOD rule, and the total
		// is still 4.
		ListInfo page = service.getRouterTemplate(2, 1);
		assertEquals(Arrays.asList(4L, 1), Arrays.asList(page.getTotalSize(), page.getDatas().size()));
		assertEquals(GOOD, ((MQ_ROUTERS_TPL) page.getDatas().get(0)).getRULES());

		// Takes a comma-joined id list. Removing the first and the last template leaves two.
		assertTrue(service.deleteNode(first + "," + copied.getRULE_TPL_ID()));
		assertEquals(2, service.getRouterTemplate().getDatas().size());
	}

	@Test
	public void routerServersKeptWithTheirRulesAndNodes() throws Exception {
		// rows left by an earlier run of the server
		for (int i = 1; i <= 3; i++) {
			PreparedDBUtil pd = new PreparedDBUtil();
			// Rows with ids 1 to 3 are written straight into the table, so the service's next key
			// has to step past them (id > 3).
			pd.preparedInsert("kettle", "insert into ROUTER_SERVERS (SERVER_ID, SERVER_NAME) values (?, ?)");
			pd.setInt(1, i);
			pd.setString(2, "old" + i);
			pd.executePrepared();
		}
		RouterServerService service = new RouterServerService();
		RouterServer server = new RouterServer();
		server.setSERVER_NAME("r1");
		server.setSERVER_DESC("first");
		int id = service.addRouterServer(server);
		assertTrue(id > 3);
		assertTrue(service.isExitsSameName("r1"));
		assertFalse(service.isExitsSameName("r2"));
		server.setSERVER_ID(id);
		server.setSERVER_NAME("r2");
		service.upRouterServer(server);
		assertEquals(Arrays.asList("r2", "first"), Arrays.asList(service.getRouterServerById(String.valueOf(id)).getSERVER_NAME(),
				service.getRouterServerById(String.valueOf(id)).getSERVER_DESC()));
		// The three leftover rows plus the new one.
		assertEquals(4, service.queryRouterServerList(null).getDatas().size());
		// Offset 3 with page size 2 leaves only the fourth row, while the total stays 4.
		ListInfo page = service.queryRouterServerList(null, 3, 2, true);
		assertEquals(Arrays.asList(4L, 1), Arrays.asList(page.getTotalSize(), page.getDatas().size()));

		// its rule and node link go with it; a broker's rule under the same owner id stays
		rule(id, "CAMEL", GOOD, null);
		rule(id, "MQ", GOOD, null);
		// Links router node 9 to this server under both owner types.
		new MqRouterNodeService().addRouterNodeInBroker(String.valueOf(id), new String[] { "9" }, "CAMEL");
		new MqRouterNodeService().addRouterNodeInBroker(String.valueOf(id), new String[] { "9" }, "MQ");
		// Only the CAMEL link counts as this server's.
		assertEquals(1, service.getRouterServerList(String.valueOf(id), "CAMEL").size());
		// Deletes this server and leftover server 1 in one call, which leaves two rows.
		assertTrue(service.delRouterServer(new String[] { String.valueOf(id), "1" }));
		assertNull(service.getRouterServerById(String.valueOf(id)));
		assertEquals(2, service.queryRouterServerList(null).getDatas().size());
		// The CAMEL rule and node link are gone while the MQ ones remain, so the cascade filters
		// on owner type as well as owner id.
		assertEquals(Arrays.asList(0, 1, 0, 1), Arrays.asList(
				count("select count(1) from MQ_ROUTERS where OWNER = ? and OWNER_TYPE = ?", id, "CAMEL"),
				count("select count(1) from MQ_ROUTERS where OWNER = ? and OWNER_TYPE = ?", id, "MQ"),
				count("select count(1) from MQ_ROUTENODE where OWNER = ? and OWNER_TYPE = ?", id, "CAMEL"),
				count("select count(1) from MQ_ROUTENODE where OWNER = ? and OWNER_TYPE = ?", id, "MQ")));
	}
}
