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
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File f = tmp.newFile("data.bin");
		Files.write(f.toPath(), data);
		return f;
	}

	private List<Segment> split(File f, int segmentSize) throws Exception {
		CMQFileSpliter spliter = new CMQFileSpliter();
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
		server.startSycMessageRecv();
		assertEquals(1, got.size());
		assertSame(sent, got.get(0));
	}
}
