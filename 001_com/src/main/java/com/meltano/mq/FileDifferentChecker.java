/*
 * Compares two files byte for byte in two ways and reports where they differ. doCheckFast reads
 * both through channels in 1 MB blocks and throws at the first differing byte, while doCheck reads
 * one byte at a time and prints the offsets where each mismatch run starts and where matching
 * resumes. doInit sends standard output to a log file so that progress and offsets land there, and
 * doRecovery points it back at the console. doLogError copies a byte range of a file into another
 * file.
 */
package com.meltano.mq;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class FileDifferentChecker {

	private String logFile;
	
	public void doInit() throws Exception{
		logFile = "D:/checklog.txt";
		// PrintStream on a File creates the file or truncates an existing one.
		System.setOut(new PrintStream(new File(logFile)));
	}
	
	/**
	 * 使用NIO通道按1MB分块对比两个文件，发现差异时抛出异常
	 * @throws Exception
	 */
	public void doCheckFast(String filePath1, String filePath2) throws Exception{		
		RandomAccessFile stream1 = new RandomAccessFile(filePath1, "r");
		RandomAccessFile stream2 = new RandomAccessFile(filePath2, "r");
		// 1024 times 1024 gives 1048576 bytes per block.
		long bufferSize = 1024l*1024l;
		int  count = 0;//总比较次数
		// Files of different lengths, say 10 and 12 bytes, fail here before any content is read.
		if(stream1.length()!=stream2.length()){
			throw new Exception("file check exception: length1:"+stream1.length()+" length2:"+stream2.length());
		}
		FileChannel fc1 = stream1.getChannel();   
		FileChannel fc2 = stream2.getChannel();  
		ByteBuffer buffer1 = ByteBuffer.allocate((int) bufferSize);		
		ByteBuffer buffer2 = ByteBuffer.allocate((int) bufferSize);
		while(true){
			int count1 = fc1.read(buffer1);
			int count2 = fc2.read(buffer2);
			// Sleeps 50 ms per block; a 2 GB file has 2048 blocks, so about 102 seconds of the run
			// are spent sleeping.
			Thread.sleep(50);
			// The lengths are equal, so both files end on the same read.
			if(count1==-1 ||count2==-1){
				break;
			}
			byte[] b1 = buffer1.array();
			byte[] b2 = buffer2.array();
			b1 = buffer1.array();
			b2 = buffer2.array();
			// A full block compares whole arrays first and scans only when they differ; i is the
			// index inside block number count, so the file offset is count*1048576+i, e.g. block 3
			// index 10 is offset 3145738.
			if(count1==bufferSize){//正常全量比较
				if(!Arrays.equals(b1, b2)){
					System.out.println("\n Finding Error  checking  content:");
					for(int i=0;i<count1;i++){
						if(b1[i]!=b2[i]){
							stream1.close();stream2.close();
							throw new Exception("file check exception: count:"+count+"  position:"+i+"\n  b1:"+b1[i]+" b2:"+b2[i]);
						}
					}
				}
			}else{//最后一块未填满,只比较已读取的部分
				// A short last block compares only the count1 bytes just read, since the rest of
				// the array still holds the previous block.
				for(int i=0;i<count1;i++){
					if(b1[i]!=b2[i]){
						stream1.close();stream2.close();
						throw new Exception("file check exception: position: last buffer position:"+i );
					}
				}
			}
			
			// Resets each position to zero so the next read refills from the start; a full buffer
			// would otherwise read zero bytes and the loop would never end.
			buffer1.clear();
			buffer2.clear();
			System.out.print(count+"|");
			// Breaks the progress line after blocks 100, 200 and so on, but not after block 0.
			if(count%100==0&&count!=0){
				System.out.print("\n");
			}
			count++;
		}
		fc1.close();
		fc2.close();  		
		stream1.close();
		stream2.close();  
	}
	
	
	/**
	 * 逐字节对比两个文件，输出差异的起始点和恢复点
	 * @throws Exception
	 */
	public void doCheck(String filePath1,String filePath2) throws Exception{
		
		FileInputStream stream1 = new FileInputStream(filePath1);
		FileInputStream stream2 = new FileInputStream(filePath2);
		int count = 0;
		int c ;
		boolean tag = true;
		// Unequal lengths skip the comparison.
		if(new File(filePath1).length()==new File(filePath2).length()){
			// tag is true while bytes match; each change prints the current offset, so if bytes 5
			// to 7 differ it prints start 5 and recovery 8.
			while((c=stream1.read())!=-1){               
                if(c==stream2.read()){  
                	if(!tag){
                		tag=true;
                		int end = count;
                		System.out.println("对比异常恢复点:"+end);
                	}
                }else{  
                	if(tag){
                		tag = false;
                		int start = count;
                		System.out.println("对比异常起始点:"+start);
                	}
                }
                count++;                
            }  
		}else{
			System.out.println("文件长度不同 取消对比");
		}
		
	}
	
	public void doRecovery(){
		// Rebuilds a stream on the standard output descriptor to undo the redirection made by
		// doInit.
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
	}
	
	/**
	 * 记录错误信息点
	 * @param filePath
	 * @param errorFile
	 * @param start
	 * @param end
	 * @throws Exception
	 */
	public void doLogError(String filePath,String errorFile,int start,int end) throws Exception{
		FileInputStream stream1 = new FileInputStream(filePath);
		System.out.println(stream1.available());
		int lengnth = end-start;
		// The range is inclusive at both ends, so start 5 and end 7 copy three bytes.
		byte[] c = new byte[lengnth+1];
		stream1.skip(start);
		stream1.read(c);
		FileOutputStream ostream = new FileOutputStream(new File(errorFile));
		ostream.write(c);
		ostream.flush();
		ostream.close();
		stream1.close();
	}
	
	public static void main(String ... args) throws Exception{
		// Both defaults apply unless at least two arguments are given; a single argument is
		// ignored.
		String filePath1 = args.length>1?args[0]:"e:/test2g.file";
		String filePath2 = args.length>1?args[1]:"e:/kk/test2g.file";
		FileDifferentChecker checker = new FileDifferentChecker();
		checker.doCheckFast(filePath1, filePath2);
		System.out.println("\nok");
	}
}
