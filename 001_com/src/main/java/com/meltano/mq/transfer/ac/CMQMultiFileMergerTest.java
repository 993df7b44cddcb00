/*
 * Runs the split, queue and merge flow against the thread-pooled CMQMultiFileMerger.
 * testFileMergeFunction pushes the 129 segments of the large test file and only reports timings.
 * testFileMergeContent builds a small patterned file, merges its 100 segments, closes the merger
 * and waits. It then compares source and output byte by byte. Files are scheduled for deletion at
 * JVM exit.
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

public class CMQMultiFileMergerTest {
private static String testFilePath="D:/cmq.test";
	
	private static long oneM=1*1024*1024;
	private static long lastSegmentSize=oneM-1;
	/**
	 * 128 × 1048576 + 1048575 = 135266303 bytes, giving 129 segments of 1 MiB nominal size.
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
			int k=0;
			// Block i holds 16 bytes of value i (i%100 equals i below 100), for 1600 bytes in
			// total.
			for(int i=0;i<100;i++){
				k=i%100;
				byte [] t=new byte[16];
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
	 * Capacity 2000 exceeds the 129 or 100 segments each test queues.
	 */
	private ArrayBlockingQueue <Message> queue=new ArrayBlockingQueue<Message>(2000);
	@Test
	public void testFileMergeFunction() throws Exception{
		FileSpliter spliter=new CMQFileSpliter();
		FileMerger merge=new CMQMultiFileMerger();
		long sendstart=System.currentTimeMillis();
		spliter.doFileInit(testFilePath, (int)oneM);
		while(spliter.hasNext()){
			Segment segment= spliter.getNextSegment();
			queue.add(segment);
		}
		System.out.println("send cost :"+(System.currentTimeMillis()-sendstart));
		int count=0;
		long start=System.currentTimeMillis();
		do {
			Segment segment=(Segment)queue.take();
			merge.doMerge(segment);
			count++;
		} while (count!=129);
		spliter.doClose();
		// doClose waits for the pool, up to 60 s, so the printed merge cost includes the pending
		// writes.
		merge.doClose();
		System.out.println("merge cost :"+(System.currentTimeMillis()-start));
	}
	
	@Test
	public void testFileMergeContent() throws Exception{
		this.initTestContentFile();
		FileSpliter spliter=new CMQFileSpliter();
		FileMerger merge=new CMQMultiFileMerger();
		long sendstart=System.currentTimeMillis();
		// 16-byte segments match the 16-byte blocks, yielding exactly 100 segments.
		spliter.doFileInit(fileContentName, 16);
		while(spliter.hasNext()){
			Segment segment= spliter.getNextSegment();
			queue.add(segment);
		}
		System.out.println("send cost :"+(System.currentTimeMillis()-sendstart));
		long start=System.currentTimeMillis();
		int count=0;
		System.out.println("11");

		// The count must equal the number of queued segments; take blocks forever if fewer were
		// queued.
		while (count!=100) {
			Segment segment=(Segment)queue.take();
			merge.doMerge(segment);
			count++;
		} ;
		System.out.println("22");
		spliter.doClose();
		merge.doClose();
		System.out.println("merge cost :"+(System.currentTimeMillis()-start));
		// An extra pause after doClose, before the output is read.
		Thread.sleep(2000);
		checkFile(fileContentName);
	}
	private void checkFile(String filePath) throws IOException{
		int checkSize=16;
		FileInputStream stream1=new FileInputStream(filePath);
		FileInputStream stream2=new FileInputStream(filePath+".unfinished");
		byte s1 ;
		byte s2 ;
		int count=0;
		// read() returns -1 only at end of stream, but after the cast to byte a data byte of 255
		// also becomes -1; the 0..99 data here never contains it. The comparison stops at the end
		// of the source file.
		while( (s1 = (byte) stream1.read())!=-1 && (s2 = (byte) stream2.read())!=-1){
			if(s1!=s2)
				Assert.fail("\n count :"+count+"\n s1:"+s1+"\n s2:"+s2);
			// count is the byte position reported when a mismatch fails the test.
			count++;
		}
		stream1.close();
		
		stream2.close();
	}
}
