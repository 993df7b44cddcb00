package com.meltano.mq.transfer.receive;

import static org.junit.Assert.*;

import com.meltano.mq.MQClient;
import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.TransferFixtures;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * Job 12: a receiver watched by a MonitorWorker with a FaultChecker carries on when its broker
 * goes away and a new one comes up on the same port and data folder.
 */
public class MonitorWorkerTest extends TransferFixtures {
	private static void send(File file) throws Exception {
		MQClient sender = ClientService.buildMQClient("monq");
		sender.send(file, true, true, 4096, true, LOG);
		sender.stop();
	}

	@Test
	public void receivingCarriesOnAfterTheBrokerComesBack() throws Exception {
		File data = tmp.newFolder();
		startBroker(data);
		node("monq", false);
		File dir = tmp.newFolder();
		Receiver receiver = new Receiver(dir);
		receiver.worker.setCheckInterval(200, 1000, 200);
		receiver.worker.setReconnectCheckInterval(true, 300, 300, 1000, 100, 2000, false);
		receiver.receive("monq");
		File before = file("before.bin", 3 * 4096 + 1);
		send(before);
		awaitSame(before, new File(dir, "before.bin"));
		assertTrue(receiver.checker.check());

		broker.stop();
		broker.waitUntilStopped();
		assertFalse(receiver.checker.check());
		startBroker(data);
		File after = file("after.bin", 5 * 4096 + 2);
		send(after);
		awaitSame(after, new File(dir, "after.bin"));
		assertTrue(receiver.checker.check());
		receiver.worker.terminate();
	}

	/** A fault check broken off by a pause goes on after the resume and ends once the check passes. */
	@Test
	public void faultCheckPausedAndResumedEndsOnceTheCheckPasses() throws Exception {
		AtomicBoolean up = new AtomicBoolean();
		Checker checker = new Checker() {
			public boolean check() {
				return up.get();
			}
		};
		MonitorWorker worker = new MonitorWorker(checker, null, LOG);
		worker.setCheckInterval(100, 100, 100);
		worker.start();
		checker.interrupted();
		Thread.sleep(300);
		worker.pauseRunning();
		Thread.sleep(300);
		up.set(true);
		worker.resumeRunning();
		assertTrue(eventually(() -> !checker.isInterrupted()));
		worker.terminate();
	}

	/** The check passes while the broker is still down: the receiver is restarted once it is back. */
	@Test
	public void receiverThatFailsToRestartAfterAPassedCheckIsRestartedLater() throws Exception {
		if (broker != null) {
			broker.stop();
			broker.waitUntilStopped();
		}
		startBroker(null);
		node("passq", false);
		File dir = tmp.newFolder();
		Receiver receiver = new Receiver(dir);
		Checker passing = new Checker() {
			public boolean check() {
				return true;
			}
		};
		MonitorWorker worker = new MonitorWorker(passing, receiver, LOG);
		worker.setCheckInterval(200, 1000, 200);
		worker.setReconnectCheckInterval(true, 300, 300, 1000, 100, 2000, false);
		worker.start();
		MQClient.receiveBigdata(true, receiver, passing, true, LOG, "passq");
		broker.stop();
		broker.waitUntilStopped();
		passing.interrupted();
		Thread.sleep(500);
		startBroker(null);
		File sent = file("passed.bin", 2 * 4096 + 1);
		MQClient sender = ClientService.buildMQClient("passq");
		sender.send(sent, true, true, 4096, true, LOG);
		sender.stop();
		awaitSame(sent, new File(dir, "passed.bin"));
		worker.terminate();
		broker.stop();
		broker.waitUntilStopped();
	}
}
