/*
 * Runs the MQ server in a child JVM for tests. The constructor writes an mq.properties into the
 * given folder, with an H2 database, an RPC port and the security switches off, followed by any
 * extra settings. It then launches the server with that folder ahead of the test class path and
 * waits until the RPC port accepts connections. Tests address the server's beans through addr,
 * read its output through log, and must call stop to end the process. The static helpers pick free
 * ports and write a broker record that the server can start.
 */
package com.meltano.mq.rpc;

import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.MQ_CONNECTORS;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MQ server (MQHelperFactory.main) started as its own process on 127.0.0.1, with a free RPC
 * port, a database in a temporary folder and the given extra settings.
 */
public class MQServerProcess {
	private final Process process;
	public final int port;
	private final File dir;

	public MQServerProcess(File dir, String settings, String... brokers) throws Exception {
		this.dir = dir;
		// The port is chosen before the file is written, because it goes into mq.rpc.port and is
		// also the port that the startup loop polls.
		port = freePort();
		FileWriter out = new FileWriter(new File(dir, "mq.properties"));
		out.write("mq.db.url=jdbc:h2:" + new File(dir, "db").getAbsolutePath() + ";AUTO_SERVER=TRUE\n"
				+ "mq.rpc.host=127.0.0.1\nmq.rpc.port=" + port + "\nmachine.identity=server\n"
				+ "ca.server.temppath=" + new File(dir, "ca").getAbsolutePath() + "\nca.client.temppath="
				+ new File(dir, "ca").getAbsolutePath() + "\ndata.encrypt.password=test-pbe\n"
				+ "rpc.login.enable=false\nrpc.authority.enable=false\ndata.encrypt.enable=false\n" + settings);
		out.close();
		// The folder comes first on the class path, so the server finds the mq.properties written
		// there.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
				"-cp", dir.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"),
				"com.meltano.mq.MQHelperFactory"));
		// Any broker arguments are passed to the server's main method after its class name.
		cmd.addAll(Arrays.asList(brokers));
		// The server's output and errors both go to server.log, which log() returns and the
		// startup failure message names.
		process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
		// The loop tries to connect every 200 ms for up to 60 seconds. It gives up early if the
		// process has exited, and returns at the first connection that succeeds.
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
			if (!process.isAlive() || System.currentTimeMillis() > end)
				throw new IllegalStateException("MQ server did not start, see " + new File(dir, "server.log"));
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception notYet) {
			}
		}
	}

	public String addr(String service) {
		// Builds the "(host:port)/bean" form that MQUtil.getRPCService takes; a query string may
		// follow the bean name.
		return "(127.0.0.1:" + port + ")/" + service;
	}

	public String log() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new File(dir, "server.log").toPath()));
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	/**
	 * A broker record, with the limits a broker needs to start, its data in dataDir and its tcp
	 * connector on tcpPort, written through the broker service.
	 */
	public static int addBroker(BrokerManagerInf brokers, String name, int tcpPort, File dataDir) throws Exception {
		Broker broker = new Broker();
		broker.setBROKER_NAME(name);
		broker.setSERVER_IP("127.0.0.1");
		broker.setMEM_MAXLIMIT("64mb");
		broker.setSTORE_LIMITE("1gb");
		broker.setTEMP_LIMITE("100mb");
		broker.setDATADIRECTORY(dataDir.getAbsolutePath());
		int id = brokers.addMQServer(broker);
		// A broker is stored with one connector, which is then pointed at tcpPort.
		MQ_CONNECTORS connector = brokers.getMQ_CONNECTORS(String.valueOf(id)).get(0);
		connector.setCONNECTOR_URI("tcp://127.0.0.1:" + tcpPort);
		brokers.modifyMQ_CONNECTORS(connector);
		return id;
	}

	public static int freePort() throws Exception {
		// Binding to port 0 lets the system choose a free port, which is read and then released
		// for the caller to use.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
