package com.meltano.mq.transfer.receive;

import static org.junit.Assert.*;

import com.meltano.mq.MQClient;
import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.TransferFixtures;

import java.io.File;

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
}
