/*
 * Rebuilds a file from Segment messages like the single merger, but writes through a thread pool.
 * doMerge checks the name. On the first segment, after doClose, or when the temp file is missing,
 * initFile presizes "<name>.unfinished", resets states and creates the executor. addSegment then
 * submits a FileMergeTask that opens its own RandomAccessFile, writes at the segment's offset,
 * marks the slot and closes. Tasks run concurrently and in any order, so the file is complete only
 * once the pool has drained; doClose shuts the pool down and waits for it.
 */
package com.meltano.mq.transfer.ac;

import com.meltano.mq.transfer.message.Segment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CMQMultiFileMerger implements FileMerger {

	
	/**
	 * Static so that FileMergeTask builds the same temp-file name as initFile and isFileExists.
	 */
	private static String fileTailer=".unfinished";
	
	private long fileSize;

	private long segmentSize;
	private byte [] states;
	
	/**
	 * Created lazily by initFile and set back to null by doClose, so a doMerge after doClose
	 * builds a new pool.
	 */
	private ThreadPoolExecutor excuteor;
	
	
	private String  filePath = "D:";

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
	
	public void doClose() {
		if (excuteor != null) {
			excuteor.shutdown();
			try {
				// Waits up to 60 seconds; a timeout returns silently. On interrupt the flag is
				// restored so callers can still observe it.
				excuteor.awaitTermination(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			excuteor = null;
		}
	}

	public void doMerge(Segment segment) throws Exception {
		checkFileName(segment.getFileName());
		if (excuteor == null || !isFileExists(segment)) {
			
			initFile(segment.getFileName(), filePath, segment.getFileSize(),
					segment.getSegmentSize());
		}

		addSegment(segment);

	}
	
	private void addSegment(Segment segment) throws IOException{
		FileMergeTask task=new FileMergeTask(segment,filePath);
		excuteor.execute(task);
		
	}

	private void checkFileName(String fileName) throws IOException {
		File base = new File(filePath + "/").getCanonicalFile();
		File file = new File(filePath + "/" + fileName + fileTailer).getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath()) || file.equals(base)) {
			throw new IOException("Invalid file name: " + fileName);
		}
	}

	private boolean isFileExists(Segment segment) {
		String fileP = filePath + "/" + segment.getFileName()+fileTailer;
		File file = new File(fileP);

		return file.exists();
	}
	private void initFile(String fileName, String filePath, long fileSize,
			long segmentSize) throws IOException {
		String fileP = filePath+"/"+fileName+fileTailer;
		// Opened only to presize the file, then closed, because each task opens its own handle.
		RandomAccessFile raf=new RandomAccessFile(fileP, "rw");
		raf.setLength(fileSize);
		this.fileSize = fileSize;
		this.segmentSize = segmentSize;
		initStates();
		
		raf.close();
		
		if(excuteor==null)
			excuteor=new ThreadPoolExecutor(5, 10, 1000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1000), new ThreadPoolExecutor.CallerRunsPolicy());
	}

	private void initStates() {
		int num = getSegmentNum();
		states = new byte[num];
	}

	/**
	 * Ceiling of fileSize/segmentSize; for example, 1600 bytes in 16-byte segments gives 100
	 * slots.
	 */
	private int getSegmentNum() {
		int num = 0;
		if (fileSize < segmentSize) {
			num = 0;
		} else {
			num = (int) (fileSize / segmentSize);
		}

		if (fileSize % segmentSize > 0) {
			num++;
		}

		return num;
	}



	private void doStateSuccess(Segment segment, byte [] states) {
		// Slot index is offset / segmentSize; with 16-byte segments, offset 48 marks slot 3.
		int offnum = (int) (segment.getOffset() / segment.getSegmentSize());
			states[offnum] = (byte) 1;
	}

	public boolean isFinished(){
		for (byte c : states) {
			if (c != 1)
				return false;
		}

		return true;
	}

	class FileMergeTask implements Runnable{

		RandomAccessFile raf;
		private String filePath;
		private Segment segment;
		private byte [] states;
		public FileMergeTask(Segment segment,String saveDir) {
			filePath = saveDir+"/"+segment.getFileName()+fileTailer;
			this.segment=segment;
			// The task keeps the states array current at construction, so a later initFile that
			// replaces states leaves already queued tasks marking the old array.
			this.states=CMQMultiFileMerger.this.states;
		}
		
		

		/**
		 * The slot is marked only after the write returns; on an IOException the error is printed
		 * and the slot stays 0.
		 */
		public void run() {
			try {
				raf=new RandomAccessFile(filePath, "rw");
				raf.seek(segment.getOffset());
				raf.write(segment.getContent());
				doStateSuccess(segment, states);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Closed in finally so each task releases its own handle even when the write
				// fails.
				if(raf!=null){
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
		
	}
}
