/*
 * Runs Main in a child JVM on a free port, waits for its start-up line, round-trips a message over
 * JMS, then ends the process and checks the rest of its output for the shutdown of the brokers. A
 * second test calls main in process with a key argument and expects a specific refusal message.
 */
package com.meltano.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.jms.Connection;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

public class MainTest {
	@Test(timeout = 60000)
	public void mainServesJmsClientsAndStopsTheBrokerWhenTheJvmExits() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a free port for the child, unless another
		// process takes it in between.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dmq.port=" + port, "-cp",
				System.getProperty("java.class.path"), Main.class.getName()).redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Reads until the broker reports its configuration; if the child dies first, readLine
			// returns null and the call on it throws instead of looping forever.
			while (!out.readLine().endsWith("URI:activemq.xml"))
				;
			Connection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
			c.start();
			Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue q = s.createQueue("TEST");
			s.createProducer(q).send(s.createTextMessage("hello"));
			assertEquals("hello", ((TextMessage) s.createConsumer(q).receive(5000)).getText());
			c.close();
			assertTrue(p.isAlive());
			// destroy asks for a normal exit, so shutdown hooks run; the remaining output must
			// show closeAllBrokers and no exception.
			p.toHandle().destroy();
			StringBuilder rest = new StringBuilder();
			for (String line; (line = out.readLine()) != null;)
				rest.append(line).append('\n');
			assertTrue(rest.toString(), rest.indexOf("closeAllBrokers() ;") >= 0 && rest.indexOf("Exception") < 0);
		} finally {
			// Ends the child when an assertion failed before the normal stop.
			p.destroyForcibly();
		}
	}

	@Test
	public void unknownKeyIsRefused() {
		// The whole message, including the list of keys, is compared exactly.
		Exception e = assertThrows(Exception.class, () -> Main.main(new String[] { "hnszf" }));
		assertEquals("Wrong Key: hnszf\n Only Support: hnszf,hnsw,csszf,cssw,czszf,czbhq", e.getMessage());
	}
}
