/*
 * Tests CMQFileSpliter and the two mergers, CMQFileMerger and CMQMultiFileMerger, without a
 * broker. A file of seeded random bytes is split into Segments, the segments go to a merger
 * pointed at an output folder, and the folder's name + ".unfinished" file must hold the source
 * bytes. Other tests merge one file's segments with two successive mergers, merge two files
 * through one parallel merger and check that no pool thread outlives it, and check that MQServer
 * passes a sent message to its listener.
 */
package com.meltano.mq.transfer.ac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.meltano.mq.transfer.ac.mq.MQServer;
import com.meltano.mq.transfer.message.Segment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.jms.Message;

import org.apache.activemq.command.ActiveMQTextMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSplitMergeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File source(int size) throws Exception {
		return source("data.bin", size);
	}

	private File source(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size gives the same bytes for the same size on each run.
		new Random(size).nextBytes(data);
		File f = tmp.newFile(name);
		Files.write(f.toPath(), data);
		return f;
	}

	private List<Segment> split(File f, int segmentSize) throws Exception {
		CMQFileSpliter spliter = new CMQFileSpliter();
		// doFileInit must come before hasNext and getNextSegment, and doClose after the last
		// segment.
		spliter.doFileInit(f.getPath(), segmentSize);
		List<Segment> segments = new ArrayList<Segment>();
		while (spliter.hasNext())
			segments.add(spliter.getNextSegment());
		spliter.doClose();
		return segments;
	}

	private void assertMerged(File f, File dir) throws Exception {
		assertArrayEquals(Files.readAllBytes(f.toPath()),
				Files.readAllBytes(new File(dir, f.getName() + ".unfinished").toPath()));
	}

	@Test
	public void splitThenMergeRestoresFileWithShortLastSegment() throws Exception {
		File f = source(2560);
		List<Segment> segments = split(f, 1024);
		// 2560 bytes at 1024 make segments of 1024, 1024 and 512.
		assertEquals(3, segments.size());
		File dir = tmp.newFolder("out");
		CMQFileMerger merger = new CMQFileMerger();
		merger.setFilePath(dir.getPath());
		for (Segment s : segments)
			merger.doMerge(s);
		merger.doClose();
		assertTrue(merger.isFinished());
		assertMerged(f, dir);
	}

	@Test
	public void parallelMergeRestoresFile() throws Exception {
		// 10007 bytes at 1000 make eleven segments, the last of 7 bytes.
		File f = source(10 * 1000 + 7);
		File dir = tmp.newFolder("out");
		CMQMultiFileMerger merger = new CMQMultiFileMerger();
		merger.setFilePath(dir.getPath());
		for (Segment s : split(f, 1000))
			merger.doMerge(s);
		merger.doClose();
		assertMerged(f, dir);
	}

	@Test
	public void fileSmallerThanSegmentIsOneSegmentAndFinishes() throws Exception {
		File f = source(100);
		List<Segment> segments = split(f, 1024);
		assertEquals(1, segments.size());
		File dir = tmp.newFolder("out");
		CMQFileMerger merger = new CMQFileMerger();
		merger.setFilePath(dir.getPath());
		merger.doMerge(segments.get(0));
		merger.doClose();
		assertTrue(merger.isFinished());
		assertMerged(f, dir);
	}

	@Test
	public void mqServerHandsASentMessageToItsListener() throws Exception {
		MQServer server = new MQServer();
		final List<Message> got = new ArrayList<Message>();
		server.registerListener(m -> got.add(m));
		Message sent = new ActiveMQTextMessage();
		server.sendMessage(sent);
		// The message was sent before receiving started, and the listener holds it as soon as
		// startSycMessageRecv returns.
		server.startSycMessageRecv();
		assertEquals(1, got.size());
		assertSame(sent, got.get(0));
	}

	/** As a resumed transfer does: a new merger takes up a file whose first segment an earlier merger wrote. */
	@Test
	public void newMergerWritesIntoAnExistingUnfinishedFile() throws Exception {
		File f = source(2560);
		List<Segment> segments = split(f, 1024);
		for (int kind = 0; kind < 2; kind++) {
			File dir = tmp.newFolder();
			// Two rounds on one folder: segment 0 by one merger, segments 1 and 2 by a new one;
			// kind 0 uses the single merger, kind 1 the parallel one, each in its own folder.
			for (List<Segment> part : Arrays.asList(segments.subList(0, 1), segments.subList(1, 3))) {
				CMQFileMerger single = new CMQFileMerger();
				CMQMultiFileMerger multi = new CMQMultiFileMerger();
				single.setFilePath(dir.getPath());
				multi.setFilePath(dir.getPath());
				FileMerger merger = kind == 0 ? single : multi;
				for (Segment s : part)
					merger.doMerge(s);
				merger.doClose();
			}
			assertMerged(f, dir);
		}
	}

	/**
	 * Many segments of one file, then a file smaller than a segment, through one parallel merger:
	 * both are written, the last is finished, and no pool thread is left.
	 */
	@Test
	public void parallelMergeOfManySegmentsAndSeveralFiles() throws Exception {
		// The thread count before the merger starts, to compare with afterwards.
		int threads = Thread.activeCount();
		File f = source("many.bin", 8000), g = source("small.bin", 3);
		File dir = tmp.newFolder("out");
		CMQMultiFileMerger merger = new CMQMultiFileMerger();
		merger.setFilePath(dir.getPath());
		// 8000 bytes at 4 make 2000 segments; the 3-byte file then makes a single segment.
		for (Segment s : split(f, 4))
			merger.doMerge(s);
		merger.doMerge(split(g, 4).get(0));
		merger.doClose();
		assertTrue(merger.isFinished());
		assertMerged(f, dir);
		assertMerged(g, dir);
		// Waits up to a second for the pool threads to end before the count must match again.
		for (int i = 0; i < 100 && Thread.activeCount() > threads; i++)
			Thread.sleep(10);
		assertEquals(threads, Thread.activeCount());
	}
}
