/*
 * Cuts a file into Segment messages of segmentSize bytes by reading it sequentially through a
 * buffered stream; the final segment holds whatever remains. doFileInit must be called first.
 * hasNext and getNextSegment then consume the stream in order, and offset advances by each content
 * length so every segment carries its byte position in the file. doClose releases the stream.
 */
package com.meltano.mq.transfer.ac;

import com.meltano.mq.transfer.message.Segment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CMQFileSpliter implements FileSpliter {
	private InputStream in;
	/**
	 * 文件块大小
	 */
	private int segmentSize;
	
	private long fileSize;
	
	private String fileName;
	
	private long offset;
	
	public void doFileInit(String filePath,int segmentSize){
		try {
			File file=new File(filePath);
			in=new BufferedInputStream(new FileInputStream(file));
			this.segmentSize=segmentSize;
			this.fileSize=in.available();
			this.fileName=file.getName();
			// Exceptions are only printed; if the file cannot be opened, in stays as it was (null
			// on a fresh instance), so hasNext returns false.
			offset=0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Segment getNextSegment() throws Exception{
		return  doSplit();
	}
	
	
	private Segment doSplit() throws Exception {
		Segment segment = new Segment();
		segment.setFileName(fileName);
		segment.setFileSize(fileSize);
		byte[] content = null;
		// Fewer than segmentSize bytes left marks the tail, whose buffer is sized to the
		// remainder; for example, 1048575 remaining bytes with 1 MiB segments give a 1048575-byte
		// last content.
		if (!isLastSegment()) {
			content = new byte[segmentSize];
			in.read(content);
		} else {
			content = new byte[getLastSegmentSize()];
			in.read(content);
		}
		segment.setContent(content);
		// The nominal segmentSize is stored even on the shorter tail, which keeps offset /
		// segmentSize a valid slot index for the mergers.
		segment.setSegmentSize(segmentSize);
		segment.setOffset(offset);
		offset+=content.length;
		return segment;
	}

	private boolean isLastSegment() throws Exception {
		if(in!=null){
			return in.available() < segmentSize;
		}else{
			throw new Exception("stream is Null ! plz call  doFileInit() first ");
		}
	}

	private int getLastSegmentSize() throws IOException {
		return in.available();
	}

	/**
	 * Any remaining byte means another segment; an uninitialized splitter reports none.
	 */
	public boolean hasNext() throws IOException {
		if(in!=null){
			if(in.available()>0){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public void doClose(){
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
