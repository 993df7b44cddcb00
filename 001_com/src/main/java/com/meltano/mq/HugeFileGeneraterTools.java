/*
 * Creates a file of a given size and fills it in 1 MB segments through memory-mapped writes, each
 * segment holding one repeated byte value. main takes an optional path and size, with 2 GB as the
 * default size.
 */
package com.meltano.mq;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class HugeFileGeneraterTools {

	private String filePath;
	private long fileSize;// byte
	private long bufferSize;
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void generateFile() throws IOException{
		this.fillFileContent();
	}
	
	private void fillFileContent() throws IOException{
		bufferSize = 1024l*1024l;
		RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
		try{
			// Sizing the file first makes every mapped region lie inside it.
			raf.setLength(fileSize);
			FileChannel fc = raf.getChannel();
			int count = this.getSegmentNum();
			for(int i=0;i<count;i++){
				long offset = bufferSize*i;
				// The last segment holds only the remainder; for a 2.5 MB file the segments are 1
				// MB, 1 MB and 0.5 MB.
				byte[] tmp = new byte[(int) Math.min(bufferSize, fileSize-offset)];
				// Segment i is filled with i%255, so values 0 to 254 cycle and segment 255 is
				// filled with 0 again.
				Arrays.fill(tmp, (byte)(i%255));
				ByteBuffer buffer = fc.map(FileChannel.MapMode.READ_WRITE, offset, tmp.length);
				buffer.put(tmp);
			}
			fc.close();
		}finally{
			raf.close();
		}
	}
	
	private int getSegmentNum(){
		// Ceiling division: 2.5 MB gives 2 whole segments plus 1 for the remainder, and a size of
		// zero gives no segments.
		int count = (int) (fileSize/bufferSize);
		if(fileSize%bufferSize>0){
			count++;
		}
		return count;
	}
	
	public static void main(String ... args) throws Exception{
		long twoG = 1024l*1024l*1024l*2l;
		HugeFileGeneraterTools tools = new HugeFileGeneraterTools();
		tools.setFilePath(args.length>0?args[0]:"f:/test2g.file");
		tools.setFileSize(args.length>1?Long.parseLong(args[1]):twoG);
		tools.generateFile();
		System.out.println("ok");
	}
}
