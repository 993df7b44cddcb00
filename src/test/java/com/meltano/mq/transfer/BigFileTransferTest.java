/*
 * Tests whole big-file transfers on one embedded non-persistent broker with four queue nodes and
 * one topic node, each used by a single test. Files come from file(), go out through
 * MQClient.send, are received by a Receiver into a fresh temporary folder, and are compared byte
 * for byte by awaitSame, after which the schedule rows of both sides are checked. Other tests
 * build Segment messages by hand to send duplicates, call beforeProcess directly, read a Segment's
 * header properties, or drive a FileManagerImpl alone to merge one block.
 */
package com.meltano.mq.transfer;

import static org.junit.Assert.*;

import com.meltano.mq.MQClient;
import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.message.Segment;
import com.meltano.mq.transfer.receive.FileManagerImpl;
import com.meltano.mq.transfer.receive.MessageProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.JMSException;

import javax.jms.Message;

import org.frameworkset.mq.EncryptDecryptAlgo;
import org.frameworkset.mq.JMSProperties;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 11 and 12: big files sent through MQClient.send and received by MQClient.receiveBigdata and
 * receiveTopicBigdata into a folder, with the schedule rows of both sides.
 */
public class BigFileTransferTest extends TransferFixtures {
	@BeforeClass
	public static void start() throws Exception {
		startBroker(null);
		for (String name : new String[] { "bigq", "smallq", "dupq", "laterq" })
			node(name, false);
		node("bigt", true);
	}

	@Test
	public void multiSegmentFileSentAndReceivedByteIdentical() throws Exception {
		File dir = tmp.newFolder();
		Receiver receiver = new Receiver(dir).receive("bigq");
		// 10 * 4096 + 100 = 41060 bytes make eleven segments, the last of 100 bytes, hence eleven
		// '1's below.
		File sent = file("big.bin", 10 * 4096 + 100);
		MQClient sender = ClientService.buildMQClient("bigq");
		sender.send(sent, true, true, 4096, true, null);
		awaitSame(sent, new File(dir, "big.bin"));
		MQHugeMessageSchedule send = sendRow(sent, "bigq");
		assertEquals("11111111111", send.getStates());
		assertEquals("1", send.getFinished());
		assertEquals("1", receiveRow(send.getSchedule_id(), "bigq.").getFinished());
		assertTrue(eventually(() -> receiver.finished.get() == 1));
		sender.stop();
		receiver.worker.terminate();
	}

	/** Segments sent in sequence with the isEncrypt header, seen on the wire by a plain subscriber. */
	@Test
	public void encryptedSegmentsInSequenceToATopic() throws Exception {
		File dir = tmp.newFolder();
		Receiver receiver = new Receiver(dir);
		// receive() is for queue nodes, so for the topic the monitor is started here and
		// receiveTopicBigdata is called directly.
		receiver.worker.start();
		MQClient.receiveTopicBigdata(false, receiver, receiver.checker, false, "sub", LOG, "bigt");
		MQClient wire = ClientService.buildMQClient("bigt");
		Collector raw = new Collector();
		// Subscribed to the same topic, the Collector gets a copy of each segment as it was sent.
		wire.setMessageListener(raw);
		// 3 * 4096 + 7 bytes make four segments, hence the four messages read below.
		File sent = file("secret.bin", 3 * 4096 + 7);
		JMSProperties task = new JMSProperties();
		task.addProperty("isEncrypt", Boolean.TRUE);
		MQClient sender = ClientService.buildMQClient("bigt");
		sender.send(sent, true, false, 4096, false, task, LOG);
		awaitSame(sent, new File(dir, "secret.bin"));
		byte[] plain = Files.readAllBytes(sent.toPath());
		long[] offset = new long[1];
		for (int i = 0; i < 4; i++) {
			byte[] body = raw.next(offset);
			byte[] slice = Arrays.copyOfRange(plain, (int) offset[0], (int) Math.min(offset[0] + 4096, plain.length));
			// The body on the wire differs from the plain slice but decrypts to it, while the
			// receiver still writes the plain file.
			assertFalse(Arrays.equals(slice, body));
			assertArrayEquals(slice, new EncryptDecryptAlgo().decrypt(body));
		}
		sender.stop();
		wire.stop();
		receiver.worker.terminate();
	}

	/** Each goes as one message, which says whether the send was parallel. */
	@Test
	public void fileOfOneSegmentOrEmptyGoesAsOneMessage() throws Exception {
		File dir = tmp.newFolder();
		Receiver receiver = new Receiver(dir).receive("smallq");
		MQClient sender = ClientService.buildMQClient("smallq");
		File small = file("small.bin", 4096);
		// Exactly 4096 bytes, one segment, sent in parallel.
		sender.send(small, true, true, 4096, true, LOG);
		awaitSame(small, new File(dir, "small.bin"));
		MQHugeMessageSchedule send = sendRow(small, "smallq");
		assertEquals("1", send.getFinished());
		MQHugeMessageSchedule received = receiveRow(send.getSchedule_id(), "smallq.");
		assertEquals("1", received.getFinished());
		// 1 because this send was parallel.
		assertEquals(1, received.getUSEPARREL());

		File empty = file("empty.bin", 0);
		// An empty file, sent in sequence, must still produce an empty received file and a
		// finished row.
		sender.send(empty, true, true, 4096, false, LOG);
		awaitSame(empty, new File(dir, "empty.bin"));
		assertEquals("1", receiveRow(sendRow(empty, "smallq").getSchedule_id(), "smallq.").getFinished());
		sender.stop();
		receiver.worker.terminate();
	}

	/**
	 * Every segment built here belongs to schedule "dup", split at 4096 bytes, with the given
	 * offset and content.
	 */
	private static Message segment(MQClient client, byte[] file, int offset, byte[] content) throws Exception {
		Segment s = new Segment();
		s.setScheduleID("dup");
		s.setFileName("dup.bin");
		s.setFileSize(file.length);
		s.setSegmentSize(4096);
		s.setOffset(offset);
		s.setSplited(true);
		s.setContent(content);
		return SegmentMessageConverter.toMessage(s, client.getJMSReceiverTemplate());
	}

	/** Segments 1 and 2 come again during the transfer, segment 0 with other bytes after it. */
	@Test
	public void duplicateSegmentIsMergedOnce() throws Exception {
		File dir = tmp.newFolder();
		Receiver receiver = new Receiver(dir).receive("dupq");
		MQClient sender = ClientService.buildMQClient("dupq");
		File sent = file("dup.bin", 3 * 4096);
		byte[] bytes = Files.readAllBytes(sent.toPath());
		// Segment 0 goes once, segment 1 twice and segment 2 three times, before the file is
		// complete.
		for (int offset : new int[] { 0, 4096, 4096, 8192, 8192, 8192 })
			sender.send(segment(sender, bytes, offset, Arrays.copyOfRange(bytes, offset, offset + 4096)));
		awaitSame(sent, new File(dir, "dup.bin"));
		// A fourth copy of segment 0 with zero bytes, after the file is complete; a second later
		// the file must still hold the original bytes.
		sender.send(segment(sender, bytes, 0, new byte[4096]));
		Thread.sleep(1000);
		awaitSame(sent, new File(dir, "dup.bin"));
		// finishProcess ran once, though segments came more than once.
		assertEquals(1, receiver.finished.get());
		// No content is left in the cache under "dup0".
		assertNull(new SegmentRecvCacheDaoImpl().getContent("dup0", null));
		sender.stop();
		receiver.worker.terminate();
	}

	/** A segment cached and not yet merged is told from a new one when it comes again. */
	@Test
	public void segmentReceivedAgainIsSeenAsADuplicate() throws Exception {
		Receiver receiver = new Receiver(tmp.newFolder());
		receiver.setLog(LOG);
		Segment s = new Segment();
		s.setSegment_id("again0");
		s.setSEND_DESTINCTION("againq");
		s.setScheduleID("again");
		s.setContent(new byte[] { 1 });
		// The first call takes the segment; the second, with the same segment id, reports it as
		// already handled.
		assertEquals(MessageProcessor.process_success, receiver.beforeProcess(s));
		assertEquals(MessageProcessor.process_was_finished, receiver.beforeProcess(s));
		receiver.afterProcess(s);
	}

	/** A segment that pre-processing does not take goes back to the queue and is received again. */
	@Test
	public void segmentNotTakenByPreProcessingIsReceivedAgain() throws Exception {
		File dir = tmp.newFolder();
		AtomicInteger calls = new AtomicInteger();
		Receiver receiver = new Receiver(dir) {
			public int beforeProcess(Segment segment) throws JMSException {
				// Only the first call refuses its segment; the file still arrives complete, so
				// that segment was delivered again and taken the second time.
				return calls.getAndIncrement() == 0 ? process_stoped : super.beforeProcess(segment);
			}
		}.receive("laterq");
		MQClient sender = ClientService.buildMQClient("laterq");
		// 2 * 4096 + 3 bytes make three segments.
		File sent = file("later.bin", 2 * 4096 + 3);
		sender.send(sent, true, true, 4096, true, LOG);
		awaitSame(sent, new File(dir, "later.bin"));
		sender.stop();
		receiver.worker.terminate();
	}

	/** Without a wrapped message, a property missing from the headers reads as null (false for a boolean), as in JMS. */
	@Test
	public void missingHeaderPropertyOfASegmentIsNull() throws Exception {
		Segment s = new Segment();
		s.setProperties(new JMSProperties());
		assertNull(s.getStringProperty("bigfile_file_name"));
		assertNull(s.getObjectProperty("bigfile_file_name"));
		assertFalse(s.getBooleanProperty("bigfile_file_name"));
	}

	/**
	 * One block, not yet merged, of a new task; init runs before any merge.
	 */
	private static FileManagerImpl oneBlockFile(File target, byte[] content) throws Exception {
		FileManagerImpl file = new FileManagerImpl();
		file.setLogger(LOG);
		file.setFilePath(target.getPath());
		file.setFileSize(content.length);
		file.setStates(new char[] { '0' });
		file.setNewtask(true);
		file.init();
		return file;
	}

	private static Segment block(byte[] content) {
		Segment s = new Segment();
		s.setProperties(new JMSProperties());
		s.getProperties().addProperty("bigfile_scheduleid", "block");
		s.setSegmentSize(content.length);
		s.setContent(content);
		return s;
	}

	/** Completing a file once more keeps it; a file that cannot be made is a failed merge. */
	@Test
	public void completedFileIsKeptAndOneThatCannotBeMadeFails() throws Exception {
		File dir = tmp.newFolder();
		byte[] content = new byte[100];
		Arrays.fill(content, (byte) 7);
		File target = new File(dir, "once.bin");
		FileManagerImpl file = oneBlockFile(target, content);
		// Merging the only block completes the file, and generateFile then writes the target.
		assertEquals(MessageProcessor.process_success_finished, file.mergeSegment(block(content)));
		file.generateFile();
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));

		File taken = new File(dir, "taken.bin");
		// The target path is made a directory with a child in it, so no file can be made there and
		// the merge fails.
		assertTrue(new File(taken, "inside").mkdirs());
		assertEquals(MessageProcessor.process_failed, oneBlockFile(taken, content).mergeSegment(block(content)));
	}
}
