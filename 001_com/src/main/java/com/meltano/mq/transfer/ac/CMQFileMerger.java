/*
 * Rebuilds a file from Segment messages by writing each segment's content at its offset into
 * "<fileName>.unfinished" under filePath. doMerge first checks that the name stays inside
 * filePath. When no file is open, or the temp file is missing, it opens and presizes the file
 * through initFile. addSegment then seeks, writes, and marks that segment's slot in states. One
 * RandomAccessFile and one states array are shared by all calls until doClose, and isFinished
 * reports whether every slot has been written.
 */
package com.meltano.mq.transfer.ac;

import com.meltano.mq.transfer.message.Segment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CMQFileMerger implements FileMerger{
	
	
	/**
	 * Opened in "rws" mode, so each write's content and metadata are written synchronously to the
	 * storage device.
	 */
	RandomAccessFile raf;
	
	long fullOffset;
	
	/**
	 * One byte per segment slot: 0 until that segment is written, then 1.
	 */
	byte [] states;
	
	long fileSize;
	
	long segmentSize;
	
	private String tempFileTail = ".unfinished";
	
	private String filePath="D:";
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
	public void doMerge(Segment segment) throws IOException {

		checkFileName(segment.getFileName());
		// Initialization runs on the first segment, or when this segment's temp file is absent;
		// otherwise the open raf and the sizes taken from the earlier segment are reused.
		if(raf==null || !isFileExists(segment)){
			initFile(segment.getFileName(),filePath,segment.getFileSize(),segment.getSegmentSize());
		}
		addSegment(segment);
		
	}
	
	private void checkFileName(String fileName) throws IOException{
		// Both paths are canonicalized so that ".." or separators inside fileName resolve before
		// comparing; a name like "../x" resolves outside base, fails startsWith and is rejected.
		File base=new File(filePath+"/").getCanonicalFile();
		File file=new File(filePath+"/"+fileName+tempFileTail).getCanonicalFile();
		if(!file.toPath().startsWith(base.toPath()) || file.equals(base)){
			throw new IOException("Invalid file name: "+fileName);
		}
	}
	
	private boolean isFileExists(Segment segment){
		String fileP=filePath+"/"+segment.getFileName()+tempFileTail ;
		File file=new File(fileP);
		
		return file.exists();
	}

	private void initFile(String fileName,String filePath,long fileSize,long segmentSize) throws IOException{
		String fileP=filePath+"/"+fileName+tempFileTail;
		
		raf=new RandomAccessFile(fileP,"rws");
		// Presizing to the full length lets segments arriving in any order be written at their own
		// offsets.
		raf.setLength(fileSize);
		fullOffset=0;
		this.fileSize=fileSize;
		this.segmentSize=segmentSize;
		initStates();
	}
	
	private void openFile(String fileName,String filePath) throws Exception{
		throw new Exception("Un Finished!!!");
	}
	
	private void initStates(){
		int num=getSegmentNum();
		states=new byte[num];
	}
	
	/**
	 * Returns the ceiling of fileSize/segmentSize. Example: 135266303 bytes with 1048576-byte
	 * segments gives 128 plus 1 for the remainder, 129 slots. A size below segmentSize yields 0
	 * then 1, and a zero size yields 0 slots. A segmentSize of 0 throws ArithmeticException from
	 * the long division.
	 */
	private int getSegmentNum() {
		int num = 0;
		if(fileSize<segmentSize){
			num=0;
		}else{
			num = (int) (fileSize / segmentSize);
		}

		if (fileSize % segmentSize > 0) {
			num++;
		}

		return num;
	}

	private void addSegment(Segment segment) throws IOException{
		long offset=segment.getOffset();
		raf.seek(offset);
		raf.write(segment.getContent());
		
		doStateSuccess(segment);
	}
	
	public void doClose(){
		if(raf!=null){
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void doStateSuccess(Segment segment) {
		// The slot index assumes offsets are multiples of segmentSize; the tail at offset
		// 134217728 with 1048576-byte segments maps to slot 128.
		int offnum = (int) (segment.getOffset() / segment.getSegmentSize());
		states[offnum] = (byte) 1;
	}
	
	/**
	 * states is null until the first doMerge, so this needs at least one merged segment; an empty
	 * states array returns true.
	 */
	public boolean isFinished(){
		for (byte c : states) {
			if (c != 1)
				return false;
		}

		return true;
	}

}
