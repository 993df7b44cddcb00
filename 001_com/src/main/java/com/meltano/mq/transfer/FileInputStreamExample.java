/*
 * Reads a file under the working directory in 1024-byte blocks and prints the first byte of some
 * of those blocks to standard output. One method reads the first and third blocks, jumping over
 * the second with skip. It then reads the same three blocks again without skipping, so the two
 * printed pairs can be compared.
 */
package com.meltano.mq.transfer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileInputStreamExample
{
	/**
	 * The path is appended directly to the canonical working directory, so the file is resolved
	 * relative to where the program is started.
	 */
	private String testFilePath = "\\res\\test.rar";

	public void doReadByBufferUseingSkip() throws IOException
	{
		File dir = new File(".");
		String workDir = null;
		try
		{
			// If this throws, the error is only printed and workDir stays null, so the file path
			// built below begins with the text "null".
			workDir = dir.getCanonicalPath();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		File file = new File(workDir + this.testFilePath);
		FileInputStream stream = new FileInputStream(file);
		BufferedInputStream bstream = new BufferedInputStream(stream);

		long size = 1024L;

		long filesize = file.length();
		long segmentsize = filesize / size;

		byte[] content = new byte[1024];
		byte[] content2 = new byte[1024];
		byte[] content3 = new byte[1024];

		int offset = 0;
		int pos = 0;
		int len = bstream.read(content, 0, (int) size);
		// Skipping the second block lets content3 receive the third block. The second pass below
		// reaches that same block with three plain reads.
		bstream.skip(size);
		len = bstream.read(content3, 0, (int) size);

		System.out.println("Using  skip to read the  segment:");
		System.out.println(content[0]);
		System.out.println(content3[0]);

		bstream.close();

		// A fresh stream starts again at byte 0 for the pass without skip.
		FileInputStream stream2 = new FileInputStream(file);
		BufferedInputStream bstream2 = new BufferedInputStream(stream2);

		content = new byte[1024];
		content2 = new byte[1024];
		content3 = new byte[1024];
		len = bstream2.read(content, 0, (int) size);
		len = bstream2.read(content2, 0, (int) size);
		len = bstream2.read(content3, 0, (int) size);

		System.out.println("do not  skip the segment:");
		System.out.println(content[0]);
		System.out.println(content3[0]);

		bstream2.close();
	}

	public void readFileBySegment() throws Exception
	{
		File dir = new File("."); //$NON-NLS-1$
		String workDir = null;
		try
		{
			workDir = dir.getCanonicalPath();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		File file = new File(workDir + testFilePath);
		FileInputStream stream = new FileInputStream(file);

		long size = 1024L;

		long filesize = file.length();
		long segmentsize = (filesize / size);

		byte[] content = new byte[1024];
		byte[] content2 = new byte[1024];
		byte[] content3 = new byte[1024];

		int offset = 0;
		int pos = 0;
		// Three consecutive reads fill the buffers with blocks 0, 1 and 2. A file shorter than
		// 3072 bytes leaves zero bytes in the unfilled parts.
		int len = stream.read(content, 0, (int) size);
		len = stream.read(content2, 0, (int) size);
		len = stream.read(content3, 0, (int) size);

		System.out.println(content[0]);
		System.out.println(content2[0]);
		System.out.println(content3[0]);
	}

	public static void main(String... args) throws Exception
	{
		// Only the plain segment read runs here.
		FileInputStreamExample example = new FileInputStreamExample();
		example.readFileBySegment();
	}
}
