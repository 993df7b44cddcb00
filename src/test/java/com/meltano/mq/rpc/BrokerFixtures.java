package com.meltano.mq.rpc;

import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.MQGroup;
import com.meltano.mq.broker.MQUsers;
import com.meltano.mq.broker.MQ_CONNECTORS;
import com.meltano.mq.broker.MQ_MEM_CONF;
import com.meltano.mq.broker.MQ_MIRROR_TABLE;
import com.meltano.mq.broker.MQ_PERMISSIONS;
import com.meltano.mq.broker.MQ_ROUTERS;
import com.meltano.mq.broker.bean.MQ_REAL_NODES;
import com.meltano.mq.broker.bean.MQ_VIRTUAL_NODES;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records and table counts shared by the broker configuration tests. Every record is written
 * through BrokerManagerImpl, as the console writes it.
 */
class BrokerFixtures {
	final BrokerManagerImpl manager = new BrokerManagerImpl();

	/** A broker record with the limits a broker needs to start. */
	Broker broker(String name) {
		Broker broker = new Broker();
		broker.setBROKER_NAME(name);
		broker.setSERVER_IP("127.0.0.1");
		broker.setMEM_MAXLIMIT("64mb");
		broker.setSTORE_NAME(name);
		broker.setSTORE_LIMITE("1gb");
		broker.setTEMP_LIMITE("100mb");
		return broker;
	}

	/**
	 * Writes a startable broker through brokers: data in dataDir, its tcp connector on a free port,
	 * and a free JMX port (stopping by name reads it, JMX on or off). Returns its id.
	 */
	static int startable(BrokerManagerInf brokers, Broker broker, String dataDir) throws Exception {
		broker.setDATADIRECTORY(dataDir);
		broker.setJMX_PORT(String.valueOf(MQServerProcess.freePort()));
		int id = brokers.addMQServer(broker);
		MQ_CONNECTORS connector = brokers.getMQ_CONNECTORS(String.valueOf(id)).get(0);
		connector.setCONNECTOR_URI("tcp://127.0.0.1:" + MQServerProcess.freePort());
		brokers.modifyMQ_CONNECTORS(connector);
		return id;
	}

	int addBroker(String name) throws Exception {
		return manager.addMQServer(broker(name));
	}

	/** The broker as the broker list gives it. */
	Broker listed(int brokerId) {
		for (Object broker : manager.getBrokers().getDatas())
			if (((Broker) broker).getBROKER_ID() == brokerId)
				return (Broker) broker;
		throw new AssertionError("broker " + brokerId + " not listed");
	}

	/** Ids of one record of each kind under a broker. */
	class Children {
		int broker, connector, memConf, mirror, virtualNode, realNode, user, group, router;
	}

	/**
	 * Adds a connector, a memory policy, a mirrored queue, a virtual destination with one real
	 * destination, a user in a new group, a permission of that group and a route rule.
	 */
	Children addChildren(int brokerId, String prefix) throws Exception {
		Children c = new Children();
		c.broker = brokerId;
		MQ_CONNECTORS con = new MQ_CONNECTORS();
		con.setBROKER_ID(brokerId);
		con.setCONNECTOR_NAME(prefix + "stomp");
		con.setCON_PROTOCOL("stomp");
		con.setCONNECTOR_URI("stomp://127.0.0.1:61613");
		con.setCONNECTOR_PORT("61613");
		c.connector = manager.addMQ_CONNECTORS(con);
		MQ_MEM_CONF mem = new MQ_MEM_CONF();
		mem.setBROKER_ID(brokerId);
		mem.setOBJECT_TYPE(1);
		mem.setOBJECT_NAME(prefix + "orders");
		mem.setMEM_LIMIT("1mb");
		mem.setDEAD_PREFIX("dlq.");
		mem.setPRODUCERFLOWCONTROL(0);
		c.memConf = manager.addMQ_MEM_CONF(mem);
		MQ_MIRROR_TABLE mirror = new MQ_MIRROR_TABLE();
		mirror.setBROKER_ID(brokerId);
		mirror.setMIRROR_NAME(prefix + "mirror");
		mirror.setMIRROR_PREFIX("VirtualTopic.Mirror.");
		mirror.setCOPYMESSAGE(1);
		c.mirror = manager.addMirror(mirror);
		MQ_VIRTUAL_NODES virtual = new MQ_VIRTUAL_NODES();
		virtual.setBROKER_ID(brokerId);
		virtual.setNODE_NAME(prefix + "all");
		c.virtualNode = Integer.parseInt(manager.addVirtualNode(virtual));
		c.realNode = addRealNode(c.virtualNode, prefix + "one");
		MQUsers user = new MQUsers();
		user.setBROKER_ID(brokerId);
		user.setUSER_NAME(prefix + "alice");
		user.setUSER_PASSWORD("secret");
		c.user = manager.addMQUsers(user);
		MQGroup group = new MQGroup();
		group.setBROKER_ID(brokerId);
		group.setGROUP_NAME(prefix + "readers");
		c.group = manager.addMQGroup(group);
		manager.addGroupUsers(String.valueOf(c.group), new String[] { String.valueOf(c.user) });
		manager.addMQ_PERMISSIONS(permission(brokerId, prefix + "readers", "orders.>"));
		c.router = manager.addMqRouter(rule(brokerId, "MQ", prefix + "route", 1));
		return c;
	}

	/**
	 * Brokers a, b and c, with three records of each kind under a (three real destinations under
	 * its first virtual one, three permissions of its first group); a's first children.
	 */
	Children threeOfEach() throws Exception {
		int a = addBroker("a");
		addBroker("b");
		addBroker("c");
		Children c = addChildren(a, "");
		addChildren(a, "2");
		manager.addMQ_PERMISSIONS(permission(a, "readers", "invoices.>"));
		manager.addMQ_PERMISSIONS(permission(a, "readers", "payments.>"));
		addRealNode(c.virtualNode, "two");
		addRealNode(c.virtualNode, "three");
		manager.addMqRouter(rule(a, "MQ", "route3", 3));
		MQ_MIRROR_TABLE mirror = manager.getMQ_MIRROR_TABLEById(String.valueOf(c.mirror));
		mirror.setMIRROR_NAME("mirror3");
		manager.addMirror(mirror);
		MQ_VIRTUAL_NODES virtual = manager.getMQ_VIRTUAL_NODESById(String.valueOf(c.virtualNode));
		virtual.setNODE_NAME("all3");
		manager.addVirtualNode(virtual);
		return c;
	}

	int addRealNode(int virtualNodeId, String name) throws Exception {
		MQ_REAL_NODES real = new MQ_REAL_NODES();
		real.setVIRTUAL_NODEID(virtualNodeId);
		real.setDESTINATION_NAME(name);
		manager.addRealNode(real);
		return Integer.parseInt(single("select REAL_NODE_ID from MQ_REAL_NODES where VIRTUAL_NODEID = ? and DESTINATION_NAME = ?",
				virtualNodeId, name));
	}

	MQ_PERMISSIONS permission(int brokerId, String group, String queue) {
		MQ_PERMISSIONS p = new MQ_PERMISSIONS();
		p.setBROKER_ID(String.valueOf(brokerId));
		p.setGROUP_NAME(group);
		p.setRES_NAME(queue);
		p.setRES_OP("read");
		return p;
	}

	MQ_ROUTERS rule(int owner, String ownerType, String name, int order) {
		MQ_ROUTERS rule = new MQ_ROUTERS();
		rule.setOWNER(owner);
		rule.setOWNER_TYPE(ownerType);
		rule.setROUTER_NAME(name);
		rule.setROUTER_REGULAR("from(\"activemq:in\").to(\"activemq:out\")");
		rule.setISVALID(1);
		rule.setORDERBY(order);
		return rule;
	}

	Map<String, Object> params(String key, int value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, String.valueOf(value));
		return params;
	}

	/** Rows each child table holds for a broker, by table. */
	Map<String, Integer> childRows(int brokerId) throws Exception {
		Map<String, Integer> rows = new LinkedHashMap<String, Integer>();
		rows.put("connectors", count("MQ_CONNECTORS", "BROKER_ID = ?", brokerId));
		rows.put("memConf", count("MQ_MEM_CONF", "BROKER_ID = ?", brokerId));
		rows.put("mirrors", count("MQ_MIRROR_TABLE", "BROKER_ID = ?", brokerId));
		rows.put("virtualNodes", count("MQ_VIRTUAL_NODES", "BROKER_ID = ?", brokerId));
		rows.put("realNodes", count("MQ_REAL_NODES",
				"VIRTUAL_NODEID in (select VIRTUAL_NODEID from MQ_VIRTUAL_NODES where BROKER_ID = ?)", brokerId));
		rows.put("users", count("MQ_USERS", "BROKER_ID = ?", brokerId));
		rows.put("groups", count("MQ_GROUP", "BROKER_ID = ?", brokerId));
		rows.put("members", count("GROUP_USERS", "USER_ID in (select USER_ID from MQ_USERS where BROKER_ID = ?)", brokerId));
		rows.put("permissions", count("MQ_PERMISSIONS", "BROKER_ID = ?", brokerId));
		rows.put("routers", count("MQ_ROUTERS", "OWNER = ? and OWNER_TYPE = ?", brokerId, "MQ"));
		return rows;
	}

	/** Empties the broker tables, so each test of a class starts from none. */
	void clear() throws Exception {
		DBUtil db = new DBUtil();
		for (String table : new String[] { "MQ_BROKER", "MQ_CONNECTORS", "MQ_MEM_CONF", "MQ_MIRROR_TABLE", "MQ_VIRTUAL_NODES",
				"MQ_REAL_NODES", "MQ_USERS", "MQ_GROUP", "GROUP_USERS", "MQ_PERMISSIONS", "MQ_ROUTERS", "MQ_BIG_LOB" })
			db.addBatch("delete from " + table);
		db.executeBatch("mq");
	}

	int count(String table, String where, Object... args) throws Exception {
		return Integer.parseInt(single("select count(1) from " + table + " where " + where, args));
	}

	String single(String sql, Object... args) throws Exception {
		PreparedDBUtil db = new PreparedDBUtil();
		db.preparedSelect("mq", sql);
		for (int i = 0; i < args.length; i++)
			db.setString(i + 1, String.valueOf(args[i]));
		db.executePrepared();
		return db.getString(0, 0);
	}
}
