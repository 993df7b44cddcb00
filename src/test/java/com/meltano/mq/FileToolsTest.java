/*
 * Tests the huge-file generator, the two file comparers and the ReadWriteFile helpers against
 * files in a temporary folder. Console output is captured through Stdout.of and matched against
 * expected text.
 */
package com.meltano.mq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.jms.JMSException;

import org.apache.activemq.command.ActiveMQBytesMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {
	private static final int MB = 1024 * 1024;

	/**
	 * A fresh folder for each test, removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs the generator through its main method, with the size given as text.
	 */
	private String generate(String name, long size) throws Exception {
		String path = new File(tmp.getRoot(), name).getPath();
		HugeFileGeneraterTools.main(path, String.valueOf(size));
		return path;
	}

	/**
	 * Only sets the length. The tests that use this depend only on file sizes, not on content.
	 */
	private String sized(String name, long size) throws Exception {
		String path = new File(tmp.getRoot(), name).getPath();
		try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
			f.setLength(size);
		}
		return path;
	}

	@Test
	public void generatedFileHasTheSizeAskedAndItsCopyPassesTheCheck() throws Exception {
		String a = generate("a.file", 2 * MB + 10), b = generate("b.file", 2 * MB + 10);
		byte[] data = Files.readAllBytes(Paths.get(a));
		assertEquals(2 * MB + 10, data.length);
		// Expects the bytes to carry their MiB index: offset MB lies in MiB 1, and the last byte,
		// at 2 MB + 9, lies in MiB 2.
		assertEquals(1, data[MB]);
		assertEquals(2, data[data.length - 1]);
		assertTrue(Stdout.of(() -> FileDifferentChecker.main(a, b)).endsWith("ok" + System.lineSeparator()));
	}

	@Test
	public void generatingOverALongerFileLeavesExactlyTheSizeAsked() throws Exception {
		String a = sized("a.file", 3 * MB);
		// The existing 3 MB file must be truncated down to 2 MB, not just partly overwritten.
		HugeFileGeneraterTools.main(a, String.valueOf(2 * MB));
		assertEquals(2 * MB, new File(a).length());
	}

	@Test
	public void checkersReportWhereFilesDiffer() throws Exception {
		String a = generate("a.file", 2 * MB + 10), b = generate("b.file", 2 * MB + 10);
		try (RandomAccessFile f = new RandomAccessFile(b, "rw")) {
			f.seek(MB + 7);
			f.write(9);
		}
		// The byte at offset MB + 7 lies 7 bytes into MiB 1, hence "count:1  position:7".
		Exception e = assertThrows(Exception.class, () -> new FileDifferentChecker().doCheckFast(a, b));
		assertTrue(e.getMessage(), e.getMessage().startsWith("file check exception: count:1  position:7"));
		Files.write(Paths.get(a), new byte[] { 1, 2, 3, 4, 5, 6 });
		// The bytes differ at indexes 2 and 3 and match again from index 4, hence the start 2 and
		// the recovery point 4.
		Files.write(Paths.get(b), new byte[] { 1, 2, 0, 0, 5, 6 });
		String out = Stdout.of(() -> new FileDifferentChecker().doCheck(a, b));
		assertTrue(out, out.contains("对比异常起始点:2") && out.contains("对比异常恢复点:4"));
	}

	@Test
	public void fastCheckRefusesAShorterCopyAndAMissingFile() throws Exception {
		String a = generate("a.file", 2 * MB + 10), b = generate("b.file", 2 * MB);
		Exception e = assertThrows(Exception.class, () -> new FileDifferentChecker().doCheckFast(a, b));
		assertTrue(e.getMessage(), e.getMessage().contains("length"));
		File missing = new File(tmp.getRoot(), "missing.file");
		assertThrows(FileNotFoundException.class, () -> new FileDifferentChecker().doCheckFast(a, missing.getPath()));
		assertFalse(missing.exists());
	}

	@Test(timeout = 10000)
	public void byteCheckSkipsFilesOfOtherLengthsPast2GiB() throws Exception {
		// 2L << 30 is 2^31 bytes, so both lengths are past Integer.MAX_VALUE. The timeout checks
		// that the lengths are compared without reading about 2 GiB byte by byte.
		String a = sized("a.file", (2L << 30) + 1), b = sized("b.file", (2L << 30) + 2);
		String out = Stdout.of(() -> new FileDifferentChecker().doCheck(a, b));
		assertTrue(out, out.contains("文件长度不同"));
	}

	@Test
	public void readWriteFileHelpersReadAndWriteWhatTheySay() throws Exception {
		byte[] data = new byte[256 + 3];
		for (int i = 0; i < 256; i++)
			data[i] = (byte) i;
		System.arraycopy("end".getBytes(), 0, data, 256, 3);
		String f = new File(tmp.getRoot(), "rw.bin").getPath(), out = new File(tmp.getRoot(), "out.bin").getPath();
		// Writing without append replaces "gone", so the file ends up as bytes 0 to 255 followed
		// by "end".
		ReadWriteFile.stringBufferWrite("gone", f, false);
		ReadWriteFile.stringBufferWriteByte(Arrays.copyOf(data, 256), f, false);
		ReadWriteFile.stringBufferWrite("end", f, true);
		assertArrayEquals(data, ReadWriteFile.readTxtFileByte(f));
		// Uses the platform default charset, the same one new String(data) uses.
		assertEquals(new String(data), ReadWriteFile.readTxtFile(f));
		ActiveMQBytesMessage m = new ActiveMQBytesMessage();
		m.writeBytes(data);
		// reset makes the message readable from the start. It is called again before
		// getBytesFromStream because getFileFromStream consumed the bytes.
		m.reset();
		ReadWriteFile.getFileFromStream(m, out);
		assertArrayEquals(data, Files.readAllBytes(Paths.get(out)));
		m.reset();
		assertArrayEquals(data, ReadWriteFile.getBytesFromStream(m));
	}

	/** /proc/self/mem opens, but reading its first page fails with an I/O error. */
	@Test(timeout = 20000)
	public void readWriteFileReadersGiveNullOnAReadError() throws Exception {
		// Each reader has to catch the read error itself and return null.
		String failing = "/proc/self/mem";
		assertNull(ReadWriteFile.readTxtFileByte(failing));
		assertNull(ReadWriteFile.readTxtFile(failing));
		assertNull(ReadWriteFile.readFileInput(new BufferedInputStream(new FileInputStream(failing))));
	}

	@Test
	public void readWriteFileReportsMissingFiles() throws Exception {
		// The parent folder "no" does not exist, so both reading and writing this path fail.
		String missing = new File(tmp.getRoot(), "no/such.file").getPath();
		assertNull(ReadWriteFile.readTxtFileByte(missing));
		assertNull(ReadWriteFile.readTxtFile(missing));
		ActiveMQBytesMessage m = new ActiveMQBytesMessage();
		// reset on the empty message puts it in read mode, so the failure comes from opening the
		// output file and not from the message.
		m.reset();
		JMSException e = assertThrows(JMSException.class, () -> ReadWriteFile.getFileFromStream(m, missing));
		assertTrue(e.getLinkedException() instanceof FileNotFoundException);
	}
}
