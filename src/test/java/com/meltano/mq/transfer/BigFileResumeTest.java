/*
 * Tests resumable big-file transfers on an embedded non-persistent broker with six queue nodes.
 * Sends are cut short by interrupting the client from inside its input stream, and
 * ResumeBrokerScanner.resumeBroker then sends what is missing; a receive is cut short by a
 * processor that closes after a segment, and a fresh Receiver finishes it from the segment cache.
 * Progress is read from the schedule rows of StatesManager, where states holds one character per
 * segment, '1' once it is sent or merged, and finished is "1" once the transfer is complete. Some
 * tests attach a Collector to the node to check which raw segments and offsets were sent.
 */
package com.meltano.mq.transfer;

import static org.junit.Assert.*;

import com.meltano.mq.MQClient;
import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.message.Segment;
import com.meltano.mq.transfer.send.ResumeBrokerScanner;
import com.meltano.mq.transfer.send.SendBigData;
import com.meltano.mq.transfer.send.StatesPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 11 and 12: sends and receives stopped partway and taken up again, sends by
 * ResumeBrokerScanner, receives by DefaultMessageProcessor.rereceiveBigdatas.
 */
public class BigFileResumeTest extends TransferFixtures {
	@BeforeClass
	public static void start() throws Exception {
		// null keeps the broker non-persistent.
		startBroker(null);
		for (String name : new String[] { "resq", "gapq", "goneq", "rrq", "finq", "runq" })
			node(name, false);
	}

	/**
	 * Sends file resumably in sequence through node from a stream that hands out at most 1000 bytes
	 * a read, and stops the sending client once blocks segments have been read; returns the send
	 * row.
	 */
	private static MQHugeMessageSchedule stoppedSend(String node, File file, final int segmentSize, final int blocks) throws Exception {
		final MQClient sender = ClientService.buildMQClient(node);
		InputStream in = new FilterInputStream(new FileInputStream(file)) {
			long read;

			public int read(byte[] b, int off, int len) throws IOException {
				// Checked before each read: once blocks * segmentSize bytes are read, the next
				// read interrupts the sender. With blocks 3 and 4096-byte segments that is after
				// 12288 bytes, segments 0 to 2 sent; with blocks 0 it is the very first read, so
				// nothing goes out.
				if (read >= (long) blocks * segmentSize)
					sender.interupt();
				// Reads of at most 1000 bytes make the count reach the limit in small steps, so
				// little more than the wanted segments has been read when the interrupt comes.
				int n = super.read(b, off, Math.min(len, 1000));
				read += Math.max(n, 0);
				return n;
			}
		};
		sender.send(in, true, true, segmentSize, false, file.length(), file.getName(), file.getAbsolutePath(), LOG);
		sender.stop();
		// Read after stop, so the row shows what the stopped send left behind.
		return sendRow(file, node);
	}

	private static String finished(MQHugeMessageSchedule send) throws Exception {
		return StatesManager.getSendScheduleByScheduleID(send.getSchedule_id()).getFinished();
	}

	@Test
	public void sendStoppedPartwayIsCompletedByTheResumeScan() throws Exception {
		File dir = tmp.newFolder();
		Receiver receiver = new Receiver(dir).receive("resq");
		// 8 * 4096 + 5 = 32773 bytes make nine segments, the last of 5 bytes, hence nine
		// characters in the states below.
		File sent = file("resumed.bin", 8 * 4096 + 5);
		MQHugeMessageSchedule stopped = stoppedSend("resq", sent, 4096, 3);
		assertEquals("111000000", stopped.getStates());
		assertEquals("0", stopped.getFinished());

		// Takes up the unfinished send rows of this machine's uuid.
		ResumeBrokerScanner.resumeBroker(SendBigData.machine_uuid, LOG);
		awaitSame(sent, new File(dir, "resumed.bin"));
		assertEquals("1", finished(stopped));
		assertEquals("1", receiveRow(stopped.getSchedule_id(), "resq.").getFinished());
		receiver.worker.terminate();
	}

	/** As a parallel send leaves it: every other segment sent (3000 bytes, not a divisor of 8 KiB). */
	@Test
	public void resumeSendsEachUnsentSegmentWithItsOwnBytes() throws Exception {
		// 9 * 3000 + 11 = 27011 bytes make ten segments, the last of 11 bytes.
		File sent = file("gaps.bin", 9 * 3000 + 11);
		MQHugeMessageSchedule stopped = stoppedSend("gapq", sent, 3000, 0);
		assertEquals("0000000000", stopped.getStates());
		// Marks the odd segments as sent, leaving segments 0, 2, 4, 6 and 8 for the resume.
		StatesManager.dao.updateSendstates("0101010101", "0", stopped.getSchedule_id(), SendBigData.machine_uuid, null);
		Collector raw = new Collector();
		MQClient wire = ClientService.buildMQClient("gapq");
		// The listener is attached before the resume so it sees each message the resume sends.
		wire.setMessageListener(raw);

		ResumeBrokerScanner.resumeBroker(SendBigData.machine_uuid, LOG);
		byte[] bytes = Files.readAllBytes(sent.toPath());
		TreeSet<Long> offsets = new TreeSet<Long>();
		long[] offset = new long[1];
		for (int i = 0; i < 5; i++) {
			byte[] body = raw.next(offset);
			// Each body must equal the file bytes at its own offset, and the Math.min cuts the
			// slice at the end of the file.
			assertArrayEquals("offset " + offset[0], Arrays.copyOfRange(bytes, (int) offset[0], (int) Math.min(offset[0] + 3000, bytes.length)), body);
			offsets.add(offset[0]);
		}
		// The TreeSet sorts the offsets, so the order in which the five messages arrived does not
		// matter: each even segment comes, at 3000-byte steps of two.
		assertEquals("[0, 6000, 12000, 18000, 24000]", offsets.toString());
		assertEquals("1", finished(stopped));
		wire.stop();
	}

	/** While a send waits for its second segment, two more requests for the file both return at once. */
	@Test(timeout = 60000)
	public void requestsForASendThatIsRunningAreIgnored() throws Exception {
		File sent = file("running.bin", 3 * 4096);
		CountDownLatch go = new CountDownLatch(1);
		InputStream in = new FilterInputStream(new FileInputStream(sent)) {
			long read;

			public int read(byte[] b, int off, int len) throws IOException {
				try {
					// After the first 4096 bytes, segment 0, every read waits on the latch,
					// holding the send with states "100".
					if (read >= 4096)
						go.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				int n = super.read(b, off, len);
				read += Math.max(n, 0);
				return n;
			}
		};
		MQClient sender = ClientService.buildMQClient("runq");
		// On its own thread, because the send blocks until the latch is released.
		Thread first = new Thread(() -> {
			try {
				sender.send(in, true, true, 4096, false, sent.length(), sent.getName(), sent.getAbsolutePath(), LOG);
			} catch (JMSException e) {
				throw new RuntimeException(e);
			}
		});
		first.start();
		assertTrue(eventually(() -> sendRow(sent, "runq") != null && sendRow(sent, "runq").getStates().equals("100")));
		MQClient other = ClientService.buildMQClient("runq");
		for (int i = 0; i < 2; i++)
			other.send(sent, true, true, 4096, false, LOG);
		// Neither request sent anything, so the row is still at its first segment.
		assertEquals("100", sendRow(sent, "runq").getStates());
		// Releases the held reads; the first send finishes its remaining two segments.
		go.countDown();
		first.join();
		assertEquals("1", finished(sendRow(sent, "runq")));
		sender.stop();
		other.stop();
	}

	/** The states file of a resumable send, read back twice after a block is marked sent. */
	@Test
	public void statesFileReadsTheSameEachTime() throws Exception {
		File f = new File(tmp.newFolder(), "send.states");
		StatesPersistence states = StatesPersistence.getInstance();
		// Three blocks, none sent; doStateUpdate then marks index 1, giving "010".
		states.generateFile(f.getPath(), "000".toCharArray());
		states.doStateUpdate(1, '1');
		assertEquals("010", new String(states.readStatsFromFile()));
		// A second read gives the same states, so reading does not change or move past them.
		assertEquals("010", new String(states.readStatsFromFile()));
		StatesPersistence.delete(f.getPath());
	}

	@Test
	public void fileGoneBeforeItsResumeIsLeftAndTheOthersGoOn() throws Exception {
		File gone = file("gone.bin", 3 * 4096);
		// Each of the two files has three segments and is stopped after one, so both rows read
		// "100".
		MQHugeMessageSchedule goneRow = stoppedSend("goneq", gone, 4096, 1);
		File kept = file("kept.bin", 3 * 4096);
		MQHugeMessageSchedule keptRow = stoppedSend("goneq", kept, 4096, 1);
		assertTrue(gone.delete());
		Collector raw = new Collector();
		MQClient wire = ClientService.buildMQClient("goneq");
		wire.setMessageListener(raw);
		// Takes the one segment each stopped send left in the queue, so the polls after the resume
		// see only what the resume sent.
		for (int i = 0; i < 2; i++)
			assertNotNull(raw.got.poll(5, TimeUnit.SECONDS));

		// The deleted file cannot be read, so its row keeps "100" and stays unfinished while the
		// kept file's two remaining segments go out.
		ResumeBrokerScanner.resumeBroker(SendBigData.machine_uuid, LOG);
		assertEquals("1", finished(keptRow));
		assertEquals("100", StatesManager.getSendScheduleByScheduleID(goneRow.getSchedule_id()).getStates());
		assertEquals("0", finished(goneRow));
		for (int i = 0; i < 2; i++)
			assertEquals(keptRow.getSchedule_id(), raw.got.poll(5, TimeUnit.SECONDS).getStringProperty("bigfile_scheduleid"));
		// No third message: nothing at all was sent for the deleted file.
		assertNull(raw.got.poll(500, TimeUnit.MILLISECONDS));
		wire.stop();
	}

	/** Stops merging (as a receiver that is shut down does) once it has processed a segment. */
	static class StoppingReceiver extends Receiver {
		StoppingReceiver(File dir) {
			super(dir);
		}

		/**
		 * Hands the segment to the normal processing, then closes the processor, so merging stops
		 * once a segment is processed.
		 */
		public int process(Segment segment) throws JMSException {
			int result = super.process(segment);
			close();
			return result;
		}

		/** What a new JVM starts with: no transfer in memory. */
		static void forgetTransfers() {
			// taskStates is static, so clearing it drops every transfer that any processor holds
			// in memory in this JVM.
			taskStates.clear();
		}
	}

	@Test
	public void receiveStoppedPartwayIsCompletedFromTheSegmentCache() throws Exception {
		File dir = tmp.newFolder();
		StoppingReceiver first = new StoppingReceiver(dir);
		first.receive("rrq");
		File sent = file("cached.bin", 12 * 4096);
		MQClient sender = ClientService.buildMQClient("rrq");
		// A parallel send of twelve 4096-byte segments.
		sender.send(sent, true, true, 4096, true, LOG);
		String scheduleid = sendRow(sent, "rrq").getSchedule_id();
		SegmentRecvCacheDaoImpl cache = new SegmentRecvCacheDaoImpl();
		int merged = 0, cached = 0;
		// Polls every 100 ms, at most 100 times, until each of the 12 segments is either merged (a
		// '1' in the states) or waiting in the cache.
		for (int i = 0; i < 100 && merged + cached != 12; i++) {
			Thread.sleep(100);
			MQHugeMessageSchedule row = StatesManager.getReceiveScheduleByScheduleID(scheduleid, "rrq.");
			merged = row == null ? 0 : row.getStates().replace("0", "").length();
			cached = cache.getReceiveSegments(scheduleid, null, null, null).size();
		}
		assertTrue(merged + " merged", merged > 0 && merged < 12);
		// Every segment the stopped receiver did not merge must sit in the cache, 12 - merged of
		// them.
		assertEquals(12 - merged, cached);
		first.worker.terminate();
		StoppingReceiver.forgetTransfers();

		// A new receiver on the same folder finishes the file from the cached segments.
		Receiver second = new Receiver(dir).receive("rrq");
		awaitSame(sent, new File(dir, "cached.bin"));
		assertEquals("1", receiveRow(scheduleid, "rrq.").getFinished());
		assertTrue(eventually(() -> second.finished.get() == 1));
		// The cache is emptied once the file is complete.
		assertTrue(eventually(() -> cache.getReceiveSegments(scheduleid, null, null, null).isEmpty()));
		sender.stop();
		second.worker.terminate();
	}

	/** A receive row whose segments are all merged but whose file was not made yet. */
	@Test
	public void receiveWithEverySegmentMergedIsFinishedIntoItsFile() throws Exception {
		File dir = tmp.newFolder();
		File target = new File(dir, "done.bin");
		// The 22 bytes make two segments of 16, the second of 6, matching the states "11" below.
		byte[] content = "merged before the stop".getBytes();
		// The bytes wait in the ".unfinished" file beside the target, which is not there yet.
		Files.write(new File(dir, "done.bin.unfinished").toPath(), content);
		MQHugeMessageSchedule row = new MQHugeMessageSchedule();
		row.setSchedule_id("finished-merge");
		row.setTasktype(1);
		row.setFile_path(target.getPath());
		row.setFila_name("done.bin");
		row.setFile_size(content.length);
		row.setSegment_size(16);
		row.setStates("11");
		row.setMACHINE_UUID(SendBigData.machine_uuid);
		// The node name with a trailing dot, the same form receiveRow is given.
		row.setBUSSINESS_ID("finq.");
		StatesManager.dao.insert(row);

		Receiver receiver = new Receiver(dir).receive("finq");
		assertTrue(eventually(() -> receiver.finished.get() == 1));
		// Starting the receiver finishes the row: the target holds the content and the
		// ".unfinished" file is gone.
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		assertFalse(new File(dir, "done.bin.unfinished").exists());
		receiver.worker.terminate();
	}
}
