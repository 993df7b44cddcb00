/*
 * Checks the server with its login, authority and encryption switches on. One shared process
 * serves the first two tests: a caller whose address carries accepted credentials gets answers,
 * while a wrong password and absent credentials both raise SecurityException. A third test starts
 * its own process with only the authority switch on and shows that a call without credentials is
 * still refused.
 */
package com.meltano.mq.rpc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltano.mq.MQUtil;

import org.frameworkset.spi.security.SecurityException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The MQ server with its login, authority and encryption modules switched on by its settings.
 */
public class RPCSecurityTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static MQServerProcess server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MQServerProcess(tmp.newFolder(),
				"rpc.login.enable=true\nrpc.authority.enable=true\ndata.encrypt.enable=true\n");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void acceptedUserPassesWithEncryptionOn() throws Exception {
		// Credentials travel as a query string on the bean address.
		BrokerManagerInf brokers = MQUtil.getRPCService(server.addr("mq.brokerservice?user=admin&password=PASSWORD_PLACEHOLDER"),
				BrokerManagerInf.class);
		brokers.test();
		assertFalse(brokers.checkMQserverName("代理服务器"));
		// Answers come back readable with encryption on, as the address list shows.
		assertTrue(brokers.getIps().contains("127.0.0.1"));
	}

	@Test
	public void wrongPasswordAndMissingUserAreRefused() throws Exception {
		// The two refused cases are a wrong password and no query string at all.
		for (String credentials : new String[] { "?user=admin&password=wrong", "" }) {
			try {
				MQUtil.getRPCService(server.addr("mq.staticserivce" + credentials), StatisticServiceInf.class).test();
				fail("called with " + credentials);
			} catch (SecurityException expected) {
			}
		}
	}

	/** With the authority module on alone, only the accepted account may call. */
	@Test
	public void authorityRefusesCallersWithoutTheAcceptedAccount() throws Exception {
		// A separate process in a fresh folder is used, so the shared server's settings do not
		// apply; it is stopped in the finally block.
		MQServerProcess authorityOnly = new MQServerProcess(tmp.newFolder(), "rpc.authority.enable=true\n");
		try {
			MQUtil.getRPCService(authorityOnly.addr("mq.staticserivce?user=admin&password=PASSWORD_PLACEHOLDER"),
					StatisticServiceInf.class).test();
			try {
				MQUtil.getRPCService(authorityOnly.addr("mq.monitorserivce"), RPCMonitor.class).queryBrokers();
				fail("called without credentials");
			} catch (SecurityException expected) {
			}
		} finally {
			authorityOnly.stop();
		}
	}
}
