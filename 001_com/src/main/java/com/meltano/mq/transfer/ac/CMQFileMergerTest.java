/*
 * Tests the single-threaded merge end to end. Each test splits a source file with CMQFileSpliter
 * and queues every Segment in a blocking queue of javax.jms.Message, which requires Segment to be
 * a Message subtype. It then drains the queue into CMQFileMerger and compares the source with its
 * ".unfinished" output. initTestFile creates a large file once per class, and initTestContentFile
 * writes blocks with known byte values. Send and merge times are printed.
 */
package com.meltano.mq.transfer.ac;

import com.meltano.mq.transfer.message.Segment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

import javax.jms.Message;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CMQFileMergerTest {
	private static String testFilePath="D:/cmq.test";
	private static long oneM=1*1024*1024;
	private static long lastSegmentSize=oneM-1;
	/**
	 * 128 × 1048576 + 1048575 = 135266303 bytes, which splits into 128 full 1 MiB segments plus
	 * one short tail: 129 segments, matching the merge loop count.
	 */
	private static long fileLength=128*oneM+lastSegmentSize;
	
	private long fileConentLength=oneM;
	private static  String fileContentName="d:/cmq.content";

	@Before
	public void setUp() throws Exception {
	}

	@BeforeClass
	public static void initTestFile(){
		try {
			// setLength gives the new file its size without writing any data.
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
		// deleteOnExit only schedules removal at JVM exit, so the source and ".unfinished" outputs
		// remain readable by checkFile during the run.
		file.deleteOnExit();
		File file2=new File(testFilePath+".unfinished");
		file2.deleteOnExit();
		File file3=new File(fileContentName+".unfinished");
		file3.deleteOnExit();
		
	}

	@After
	public void tearDown() throws Exception {
	}
	
	
	private void initTestContentFile(){
		try {
			File file=new File(fileContentName);
			if(file.exists())
				file.delete();
			file.createNewFile();
			file.deleteOnExit();
			FileOutputStream out=new FileOutputStream(file);
			// Block i is 1024 bytes all equal to i%256, and 1024 blocks make 1048576 bytes; for
			// example, block 300 is filled with 44.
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
	/**
	 * JUnit creates a new test instance per test method, so each test gets a fresh queue. Capacity
	 * 2000 exceeds the 1024 segments queued, so add never hits the full case and its
	 * IllegalStateException.
	 */
	private ArrayBlockingQueue <Message> queue=new ArrayBlockingQueue<Message>(2000);
	@Test
	public void testFileMergeFunction() throws Exception{
		FileSpliter spliter=new CMQFileSpliter();
		FileMerger merge=new CMQFileMerger();
		long sendstart=System.currentTimeMillis();
		spliter.doFileInit(testFilePath, (int)oneM);
		while(spliter.hasNext()){
			Segment segment= spliter.getNextSegment();
			queue.add(segment);
		}
		System.out.println("send cost :"+(System.currentTimeMillis()-sendstart));
		int count=0;
		long start=System.currentTimeMillis();
		// The count must equal the number of queued segments; take blocks forever if fewer were
		// queued.
		do {
			Segment segment=(Segment)queue.take();
			merge.doMerge(segment);
			count++;
		} while (count!=129);
		spliter.doClose();
		// The merger is closed before checkFile opens the output, so no RandomAccessFile is still
		// open on it.
		merge.doClose();
		System.out.println("merge cost :"+(System.currentTimeMillis()-start));
		
		checkFile(testFilePath);
	}
	
	@Test
	public void testFileMergeContent() throws Exception{
		this.initTestContentFile();
		FileSpliter spliter=new CMQFileSpliter();
		FileMerger merge=new CMQFileMerger();
		long sendstart=System.currentTimeMillis();
		// 1024-byte segments line up with the 1024-byte blocks, so each segment carries one
		// uniform block: 1024 segments in all.
		spliter.doFileInit(fileContentName, 1024);
		while(spliter.hasNext()){
			Segment segment= spliter.getNextSegment();
			queue.add(segment);
		}
		System.out.println("send cost :"+(System.currentTimeMillis()-sendstart));
		long start=System.currentTimeMillis();
		int count=0;
		do {
			Segment segment=(Segment)queue.take();
			merge.doMerge(segment);
			count++;
		} while (count!=1024);
		spliter.doClose();
		merge.doClose();
		System.out.println("merge cost :"+(System.currentTimeMillis()-start));
		checkFile(fileContentName);
	}
	/**
	 * Compares the two files in 1024-byte chunks while more than 1024 bytes remain in the source.
	 * The last chunk of each stream is sized by that stream's own available(), so files of
	 * different length produce arrays of different size and fail the assertion.
	 */
	private void checkFile(String filePath) throws IOException{
		int checkSize=1024;
		FileInputStream stream1=new FileInputStream(filePath);
		FileInputStream stream2=new FileInputStream(filePath+".unfinished");
		byte [] s1=null;
		byte [] s2=null;
		while(stream1.available()>0){
			if(stream1.available()>checkSize){
				s1=new byte[checkSize];
				s2=new byte[checkSize];
			}else{
				s1=new byte[stream1.available()];
				s2=new byte[stream2.available()];
			}
			stream1.read(s1);
			stream2.read(s2);
			Assert.assertTrue(Arrays.equals(s1, s2));
		}
		stream1.close();
		stream2.close();
	}
}
