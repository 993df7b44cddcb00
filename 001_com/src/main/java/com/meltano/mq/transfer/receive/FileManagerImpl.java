/*
 * Receives a file that arrives as numbered segments and assembles it on disk. setFilePath must run
 * before init, because it derives the temporary path: the target path plus ".unfinished". init
 * prepares that temporary file at the full fileSize. Each mergeSegment call writes one block's
 * bytes at its offset, marks its slot in the shared states array with '1' and persists the array
 * through StatesManager.dao. The merge that completes the array calls generateFile, which moves
 * the temporary file onto the target path. doFile is the separate path for a file carried whole in
 * one text or bytes message, written straight to the target path.
 */
package com.meltano.mq.transfer.receive;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.ReadWriteFile;
import com.meltano.mq.transfer.StatesManager;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.message.Segment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.frameworkset.log.Logger;
import org.frameworkset.mq.EncryptDecryptAlgo;

/**
 * 分片文件接收和合并处理类
 */

public class FileManagerImpl 
{
	/**
	 * Suffix read only by setFilePath, so changing it later has no effect on a temporary path
	 * already derived.
	 */
	private String UNFINISHED_TAG = "unfinished";
	private boolean split = false;
	/**
	 * One lock shared by mergeSegment and generateFile, so block writes and the final rename are
	 * serialised across threads.
	 */
	private ReentrantLock lock = new ReentrantLock();

	private String machineid;
	/**
	 * -1 means not yet started; init stamps it only while it is still -1, so a second init keeps
	 * the first timestamp.
	 */
	private long start_time = -1;
	private String bussinessid;


	public String getMachineid() {
		return machineid;
	}

	public void setMachineid(String machineid) {
		this.machineid = machineid;
	}

	public String getBussinessid() {
		return bussinessid;
	}

	public void setBussinessid(String bussinessid) {
		this.bussinessid = bussinessid;
	}

	public boolean isSplit() {
		return split;
	}

	public void setSplit(boolean split) {
		this.split = split;
	}

	private Logger logger = null;

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	private boolean newtask = false;

	public boolean isNewtask() {

		return newtask;
	}

	public void setNewtask(boolean reset) {
		this.newtask = reset;
	}

	private boolean broke = true;

	public boolean isBroke() {
		return broke;
	}

	public void setBroke(boolean breakpointrecover) {
		this.broke = breakpointrecover;
	}

	/**
	 * 文件名称
	 */
	private String filename;
	/**
	 * 文件存储路径
	 */
	private String filePath;
	/**
	 * 文件临时存储路径
	 */
	private String tempfilepath;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
		// For example, "/data/a.zip" gives "/data/a.zip.unfinished"; the temporary file sits
		// beside the target so the final step is a rename.
		this.tempfilepath = this.filePath + "." + this.UNFINISHED_TAG;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * 文件总大小
	 */
	private long fileSize;
	/**
	 * One char per block, indexed by segment position, with '1' meaning received. mergeSegment
	 * uses its length as the block count, so it must be set before any segment is merged.
	 */
	private char[] states = null;

	public char[] getStates() {
		return states;
	}

	public void setStates(char[] states) {
		this.states = states;
	}

	/**
	 * 持久化数据块的接收状态
	 * 
	 * @param states 数据块接收状态数组
	 * @param position 数据块ID
	 * @param state 接收状态标志
	 * @param con 数据库连接
	 */
	public boolean persistentReceiveStates(char[] states, int position, char state,String schedule_id,String machineid,
			String bussinessid, Connection con) throws MQServiceException {
		// A position of -1 changes no slot and records the whole array as finished.
		if (position != -1) {
			String finished="0";
			boolean ret = false;
			// Locking the array keeps the slot update and the string snapshot sent to
			// updateReceivestates consistent when several threads update different positions.
			// finished stays "0" unless this update writes '1' and StatesManager.isSuccess then
			// reports the array complete.
			synchronized (states) {
				states[position] = state;
				if (state == '1'){//接收成功判断是是否全部接收完毕
					ret = StatesManager.isSuccess(states);
					finished = ret?"1":"0";
				}
				StatesManager.dao.updateReceivestates(new String(states), finished,schedule_id,machineid,bussinessid, con);
			}
			return ret;
		} else {
			// position = -1 时直接标记为接收完成
			StatesManager.dao.updateReceivestates(new String(states), "1",schedule_id,machineid,bussinessid, con);
			return true;
		}

	}

	/**
	 * 写内容到分块文件中，失败时最多尝试10次
	 * @param content 写入内容
	 * @param offset 写入位置
	 * @throws Exception
	 */
	private void writeBlock(byte[] content, long offset,int contentLength) throws Exception {
		
		RandomAccessFile raf = null;
		 // Each attempt reopens the file. After the tenth failure the last exception is rethrown
		 // to mergeSegment, which reports process_failed.
		 for(int i = 0; i < 10; i++)
        {
            try
            {
            	raf = new RandomAccessFile(this.tempfilepath, "rw");
            	// Seeking to the block's own offset lets blocks arrive in any order, and a
            	// redelivered block overwrites the same bytes.
            	raf.seek(offset);
            	raf.write(content);
            	content = null;
                break;
            }
            catch(Exception e)
            {
                if(i == 9)
                    throw e;
            }
            finally
            {
            	// Each attempt's handle is closed here. A close error is printed rather than
            	// thrown, so it does not count as a failed write.
            	if(raf != null)
            	{
            		try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	}
            }
        }
        
	}

	public int mergeSegment(Segment segment)
			throws JMSException  {
		int position = (int) segment.getPosition();
		long offset = segment.getOffset();
		String scheduleid = segment.getStringProperty(MessageConstants.SCHEDULE_ID);
		byte[] content = segment.getContent();
		boolean finished=false;
		try {
				// The offset test is written as a subtraction so offset plus length is never
				// computed. For example, with fileSize 1000 and a 200-byte block, offset 800
				// passes and 801 is rejected. A negative position or offset and a missing body are
				// rejected as well.
				if (position < 0 || position >= states.length || content == null
						|| offset < 0 || offset > fileSize - content.length) {
					logger.logBasic("FileManagerImpl","数据块位置超出文件范围：position=" + position + ",offset=" + offset);
					return MessageProcessor.process_failed;
				}
				// The same lock guards the rename in generateFile, so a block write and the move
				// of the temporary file never overlap. A block that is already marked '1' counts
				// as a success without being written again; it is checked and marked under the
				// lock, so a redelivered segment is merged once and only one merge finishes the
				// file.
				lock.lock();
				try {
					if (states[position] == '1') {
						return MessageProcessor.process_success;
					}
					writeBlock(content, offset,content.length);
					// Returns true only for the merge whose '1' completed the array, so only that
					// caller goes on to generateFile.
					finished = persistentReceiveStates(states, position, '1',scheduleid,
							getMachineid(), getBussinessid(), null);
				}
				catch(Exception e)
				{
					logger.logError("合并数据块出现异常", "writeBlock()",e);
					return MessageProcessor.process_failed;
				}
				finally {
					lock.unlock();
				}
			} catch (Exception e) {
				logger.logError(getClass().getName(), "mergeSegment()",e);
				return MessageProcessor.process_failed;
			}
			// generateFile runs after the lock above is released and takes the same lock itself.
			// Its success is the only way process_success_finished is returned; otherwise an
			// accepted block returns process_success.
			if (finished) {
				try{
					generateFile();
					return MessageProcessor.process_success_finished;
				}
				catch(Exception e){
					
					logger.logError(getClass().getName(), "mergeSegment()",e);
					return MessageProcessor.process_failed;
				}
			}
		return MessageProcessor.process_success;
	}

	private void deleteFile(String filepath) {
		File f = new File(filepath);
		if (f.exists())
			f.delete();
	}

	/**
	 * Missing parent directories are created first. An existing file is left untouched.
	 */
	public void createFile(String filepath) throws IOException {

		File f = new File(filepath);

		if (!f.exists()) {
			logger.logBasic("FileManagerImpl","开始创建文件[" + filepath +"]");
			File parent = f.getParentFile();
			if(parent != null && !parent.exists())
			{
				parent.mkdirs();
			}
			f.createNewFile();
			logger.logBasic("FileManagerImpl","成功创建文件[" + filepath +"]");
		}
	}

	public void init() throws IOException {
		if(start_time == -1)
			start_time = System.currentTimeMillis();
		// A new task discards both the old temporary file and any previous output, then sizes the
		// temporary file to fileSize.
		if (isNewtask()) {
			if (exists(tempfilepath))
				deleteFile(tempfilepath);
			else
				createFile(tempfilepath);

			// 删除存储的老文件
			if(exists(filePath)){
				deleteFile(filePath);
			}
			// 设置临时文件的文件大小
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(tempfilepath, "rw");
				// Opening in "rw" mode creates the file if it is absent, and setLength pads or
				// truncates it to exactly fileSize.
				raf.setLength(fileSize);
			} 
			finally 
			{
				try 
				{
					if (raf != null){
						raf.close();
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
		else 
		{
			// 续传时检查临时文件是否存在，不存在则创建
			if (!exists(tempfilepath)) {
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(tempfilepath, "rw");
					raf.setLength(fileSize);
				} finally {
					try {
						if (raf != null) {
							raf.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 

			// 删除存储的老文件
			if(exists(filePath)){
				deleteFile(filePath);
			}
		}

	}

	public boolean exists(String filepath) {
		File file = new File(filepath);
		return file.exists();
	}

	public void generateFile() throws Exception {
		lock.lock();
		try {
			
			File tFile = new File(this.tempfilepath);
			File gFile = new File(this.filePath);
			// If the temporary file and the final file already have the same length, the temporary
			// file is discarded and the final file is kept as it is. With no temporary file, an
			// existing final file was already generated and is kept as well.
			if (!tFile.exists() ? gFile.exists() : tFile.length() == gFile.length()) {
				tFile.delete();
				logger.logBasic("FileManagerImpl","文件完全相同，执行临时文件清空");
			} else {
				
                      // The old target is removed before the rename. A false result from renameTo
                      // becomes an IOException below.
                      if (gFile.exists()) {
                          gFile.delete();
                      }
                      boolean success = false;
                      
                       // The thread already holds this ReentrantLock from the start of the method.
                       // This raises the hold count to 2 and the inner unlock brings it back to 1,
                       // so the lock stays held until the outer finally.
                       lock.lock();
                       try
                       {
                    	   success = tFile.renameTo(gFile);
                       }
                       finally
                       {
                    	   lock.unlock();
                       }
                      logger.logBasic("FileManagerImpl","重命名临时文件:" + tFile.getAbsolutePath() + "--->" + gFile.getName()
                              + ",success=" + success);
                      if (!success)
                          throw new IOException("重命名临时文件失败:" + tFile.getAbsolutePath() + "--->" + gFile.getAbsolutePath());
				
			}
			tFile = null;
			gFile = null;

		} catch (Exception e) {
			logger.logError("FileManagerImpl", "生成文件", e);
			throw e;
		}
		finally {
			lock.unlock();
		}

	}

	/**
	 * Handles a message that carries the whole file, with no block states involved. Any other
	 * message type writes nothing and still returns process_success_finished.
	 */
	public int doFile(Segment seg) throws JMSException {
		Message message = seg.getMessage();

		if (message instanceof TextMessage) {
			TextMessage tm = (TextMessage) message;
			String msg = null;
			try {
				msg = tm.getText();
				logger.logBasic("FileManagerImpl","填写文本消息到文件：" + this.filePath);
				ReadWriteFile.stringBufferWrite(msg, this.filePath, false);
			} catch (Exception e) {
				logger.logError("FileManagerImpl", "ReadWriteFile.stringBufferWrite(msg, this.filePath, false);", e);
				return MessageProcessor.process_failed;
			}
		} else if (message instanceof BytesMessage) {
			BytesMessage bm = (BytesMessage) message;
			logger.logBasic("FileManagerImpl","填写二进制消息到文件：" + this.filePath);
			// When the encrypt property is set, the body is read fully into memory, decrypted and
			// then written. Otherwise it is streamed straight to the target path.
			boolean isEncrypt = bm.getBooleanProperty(MessageConstants.encrypt);
			if (isEncrypt) {
				byte[] content = null;
				try {
					EncryptDecryptAlgo ed = new EncryptDecryptAlgo();
					content = ed.decrypt(ReadWriteFile.getBytesFromStream(bm));
					
				} catch (Exception e) {
					logger.logError("FileManagerImpl", "ReadWriteFile.stringBufferWriteByte(content, filePath, false);",e);
					return MessageProcessor.process_failed;
				}
				logger.logBasic("FileManagerImpl","isEncrypt:" + isEncrypt);
				try {
					ReadWriteFile.stringBufferWriteByte(content, this.filePath, false);

				} catch (Exception e) {
					logger.logError("FileManagerImpl", "ReadWriteFile.stringBufferWriteByte(content, filePath, false);",e);
					return MessageProcessor.process_failed;
				}
			} else {
				try {
					ReadWriteFile.getFileFromStream(bm, this.filePath);

				} catch (Exception e) {
					logger.logError("FileManagerImpl", "ReadWriteFile.stringBufferWriteByte(content, filePath, false);",e);
					return MessageProcessor.process_failed;
				}
			}
		}

		return MessageProcessor.process_success_finished;

	}

	public String getTempfilepath() {
		return tempfilepath;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

}
