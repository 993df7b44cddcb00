/*
 * Tests CMQFileSpliter on its own. One test reads 128 full 1 MiB segments from a file of 128 MiB
 * plus 1048575 bytes, then checks that a tail segment remains and inspects it. The other splits a
 * 1 MiB file of 1024-byte blocks into 1024 segments. It checks that every byte of segment i equals
 * i%256, and that no further segment exists afterwards.
 */
package com.meltano.mq.transfer.ac;

import com.meltano.mq.transfer.message.Segment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CMQFileSpliterTest {
	private static String testFilePath="D:/cmq.test";
	private static long oneM=1*1024*1024;
	private static long lastSegmentSize=oneM-1;
	private static long fileLength=128*oneM+lastSegmentSize;
	
	private long fileConentLength=oneM;
	private String fileContentName="d:/cmq.content.test";

	@Before
	public void setUp() throws Exception {
	}

	@BeforeClass
	public static void initTestFile(){
		try {
			RandomAccessFile raf=new RandomAccessFile(testFilePath, "rw");
			raf.setLength(fileLength);
			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@AfterClass
	public static void deleteTestFile(){
		File file=new File(testFilePath);
		file.deleteOnExit();
	}

	@After
	public void tearDown() throws Exception {
	}
	
	@Test
	public void testdoFileSpliterFunction() throws Exception{
		int segmentSize=(int) oneM;
		FileSpliter spliter=new CMQFileSpliter();
		spliter.doFileInit(testFilePath, segmentSize);
		int k=0;
		// 128 segments consume 134217728 bytes, leaving 1048575, so hasNext must still be true.
		for(int i=0;i<128;i++){
			spliter.getNextSegment();
		}
		Assert.assertTrue(spliter.hasNext());
		// This 129th segment is the tail, at offset 134217728 with 1048575 bytes of content.
		Segment segment= spliter.getNextSegment();
		Assert.assertEquals(lastSegmentSize, segment.getSegmentSize());
		spliter.doClose();

	}
	
	@Test
	public void testSpliterContent() throws Exception{
		this.initTestContentFile();
		FileSpliter spliter=new CMQFileSpliter();
		spliter.doFileInit(fileContentName, 1024);
		int k=0;
		for(int i=0;i<1024;i++){
				// Expected block value, cycling every 256 blocks; for example, i=257 gives 1.
				k=i%256;
				Segment segment= spliter.getNextSegment();
				byte [] b=segment.getContent();
				for (byte c : b) {
					// Comparing against (byte)k matters because values above 127 are negative as
					// Java bytes; for example, 200 becomes -56.
					if(c!=(byte)k){
						Assert.fail("i:"+i+" c:"+c+" b:"+b);
					}
				}
			}
			
		// 1024 segments × 1024 bytes consume the whole 1048576-byte file.
		Assert.assertFalse(spliter.hasNext());
	}
	private void initTestContentFile(){
		try {
			File file=new File(fileContentName);
			// An existing file is removed first, so the content always matches the pattern written
			// below.
			if(file.exists())
				file.delete();
			file.createNewFile();
			file.deleteOnExit();
			FileOutputStream out=new FileOutputStream(file);
			int k=0;
			for(int i=0;i<1024;i++){
				k=i%256;
				byte [] t=new byte[1024];
				Arrays.fill(t, (byte)k);
				out.write(t);
			}
			out.flush();
			out.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
