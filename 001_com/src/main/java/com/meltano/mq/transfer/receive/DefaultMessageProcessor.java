/*
 * Receives file transfers as JMS segments and writes them under a receive directory, keeping
 * progress in a database schedule so an interrupted transfer can be resumed. beforeProcess records
 * each segment in a receive cache to detect duplicates, process merges or writes it, and
 * afterProcess deletes that cache record. For split files, one FileManagerImpl per state key is
 * shared in the static taskStates map; it is built under a lock from the segment's states, a
 * stored schedule or a newly inserted schedule row. Unsplit files are written at once and recorded
 * as finished, and a finish segment triggers generateFile and removal of the map entry.
 */
package com.meltano.mq.transfer.receive;

import com.meltano.mq.MQClient;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.transfer.MQHugeMessageSchedule;
import com.meltano.mq.transfer.MQHugeMessageScheduleDaoImpl;
import com.meltano.mq.transfer.SegmentExistException;
import com.meltano.mq.transfer.SegmentRecvCacheDao;
import com.meltano.mq.transfer.SegmentRecvCacheDaoImpl;
import com.meltano.mq.transfer.StatesManager;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.message.Segment;
import com.meltano.mq.transfer.send.SendBigData;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.JMSException;

import org.frameworkset.mq.JMSProperties;

/**
 * 大数据分段消息处理器
 * 
 */
public abstract class DefaultMessageProcessor extends MessageProcessor {
	
	/**
	 * Static lock that orders puts and removals on taskStates with copyTaskStates, so a snapshot
	 * is not taken while one of these paths adds or removes an entry.
	 */
	private static ReentrantLock read_lock = new ReentrantLock();
	/**
	 * Shared by all processor instances: maps a state key (schedule id, sender names, client id)
	 * to the file being assembled.
	 */
	protected static Map<String, FileManagerImpl> taskStates = new ConcurrentHashMap<String, FileManagerImpl>();
	/**
	 * Per-instance lock guarding the second lookup and the creation of a FileManagerImpl in
	 * process.
	 */
	private ReentrantLock lock = new ReentrantLock();
	
	
	/**
	 * 消息处理前操作:进行数据重复判定，判定segment重复，则可以抛弃消息
	 * 
	 * @param message
	 * @return
	 * @throws JMSException
	 */
	public int beforeProcess(Segment message) throws JMSException {
		// Inserting into the receive cache doubles as the duplicate test. An existing record gives
		// process_was_finished, and any other error gives process_failed.
		int result = process_success;
		SegmentRecvCacheDao dao = new SegmentRecvCacheDaoImpl();
		try {
			dao.insert(message);
		} catch (SegmentExistException e) {
			result = process_was_finished;//已经存在了记录
			log.logDebug(this.getClass().getName(), e.getMessage());
		} catch (Exception e) {
			result = process_failed;
			log.logError(this.getClass().getName(), "", e);
		}
		return result;
	}

	/**
	 * 每次接收多重复提交的文件判断上次接收的位置，如果是第一次接收，则初始换任务信息
	 * 
	 * @param scheduleid
	 * @param bussinessid
	 * @return
	 * @throws MQServiceException
	 */
	private MQHugeMessageSchedule getStates(String scheduleid,
			String bussinessid) throws MQServiceException {
		// A null result makes the caller create a new schedule. A schedule whose finished flag is
		// "1" raises MQServiceException, which process turns into process_was_finished.
		MQHugeMessageSchedule task = StatesManager.getReceiveScheduleByScheduleID(scheduleid,bussinessid);
		if (task == null) {
			return null;
		} else if (task.getFinished().equals("1")) {// 如果已经接收完毕了，则不需要接收了
			throw new MQServiceException("\u4e1a\u52a1["+bussinessid+"]\u6570\u636e\u5305[" + scheduleid + "]\u5df2\u7ecf\u5168\u90e8\u63a5\u6536\u5b8c\u6bd5");
		} else {
			return task;
		}
	}

	/**
	 * 初始化所有状态码
	 * 
	 * @param scheduleid
	 * @param segmentSize
	 * @param totalsize
	 * @throws Exception
	 */
	private char[] initTaskStates(String scheduleid, int segmentSize,
			long totalsize, String filename, String filepath,JMSProperties properties,
			boolean isbroke, boolean parrel) throws Exception {
		MQHugeMessageSchedule mschedule = new MQHugeMessageSchedule();
		mschedule.setFile_path(filepath);
		mschedule.setISBROKE(isbroke ? 1 : 0);
		mschedule.setUSEPARREL(parrel ? 1 : 0);
		mschedule.setFile_size(totalsize);
		mschedule.setSchedule_id(scheduleid);
		mschedule.setSegment_size(segmentSize);
		// The array from StatesManager.init is both stored as the states string and returned, so
		// the in-memory states and the database row start out identical.
		char[] chars = StatesManager.init(totalsize, segmentSize);
		String states = new String(chars);// 初始时所有状态都未完成
		mschedule.setStates(states);
		mschedule.setFinished("0");
		mschedule.setFila_name(filename);
		mschedule.setTasktype(MQHugeMessageScheduleDaoImpl.TASKTYPE_RECEIVE);
		mschedule.setMACHINE_UUID(SendBigData.machine_uuid);
		mschedule.setBUSSINESS_ID(getStringParameter(
				MessageConstants.bussiness_id));
		mschedule.setListheaders(properties.getListheaders());
		mschedule.setHeaders(properties.getHeaders());
        
		
		MQHugeMessageScheduleDaoImpl dao = new MQHugeMessageScheduleDaoImpl();
		dao.insert(mschedule);
		return chars;
	}
	
	private void initSingleTask(String scheduleid, int segmentSize,
			long totalsize, String filename, String filepath,JMSProperties properties,
			boolean isbroke, boolean parrel) throws Exception {
		MQHugeMessageSchedule mschedule = new MQHugeMessageSchedule();
		mschedule.setFile_path(filepath);
		mschedule.setISBROKE(isbroke ? 1 : 0);
		mschedule.setUSEPARREL(parrel ? 1 : 0);
		mschedule.setFile_size(totalsize);
		mschedule.setSchedule_id(scheduleid);
		mschedule.setSegment_size(segmentSize);
		// An unsplit file arrives in one message, so its schedule is written already complete: a
		// single state "1" and finished flag "1".
		String states = "1";
		mschedule.setStates(states);
		mschedule.setFinished("1");
		mschedule.setFila_name(filename);
		mschedule.setTasktype(MQHugeMessageScheduleDaoImpl.TASKTYPE_RECEIVE);
		mschedule.setMACHINE_UUID(SendBigData.machine_uuid);
		mschedule.setBUSSINESS_ID(getStringParameter(
				MessageConstants.bussiness_id));
		mschedule.setListheaders(properties.getListheaders());
		mschedule.setHeaders(properties.getHeaders());
		MQHugeMessageScheduleDaoImpl dao = new MQHugeMessageScheduleDaoImpl();
		dao.insert(mschedule);
		
		
	}

	/**
	 * Canonicalises the directory and the joined path and rejects a name that resolves outside the
	 * directory; for example, dir /data with filename ../etc/x resolves to /etc/x and throws
	 * IllegalArgumentException. The returned value is the joined path as built, not its canonical
	 * form.
	 */
	public String getFullPath(String dir, String filename) {
		String fullpath = dir + "/" + filename;
		try {
			String base = new File(dir + "/").getCanonicalPath();
			String target = new File(fullpath).getCanonicalPath();
			// The trailing separator stops a sibling such as /data2/x from passing a prefix test
			// against /data.
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			if (!target.startsWith(base))
				throw new IllegalArgumentException("File name [" + filename
						+ "] resolves outside directory [" + dir + "]");
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return fullpath;
	}

	/**
	 * Example: scheduleid S, sends {a,b} and clientid c give S_a_b~c. A null or empty clientid
	 * leaves out the ~ part.
	 */
	private String getstateskey(String scheduleid,String[] sends,String clientid)
	{
		StringBuffer ret = new StringBuffer();
		ret.append(scheduleid);
		for(String send:sends)
			ret.append("_").append(send);
		if(clientid != null && !clientid.equals(""))
			ret.append("~").append(clientid);
		return ret.toString();
	}
	/**
	 * 接收分段消息
	 */
	public int process(Segment segment) throws JMSException {
		// Non-finish segments carry file data; the final else branch handles the finish segment.
		if (!segment.isFINISH_FLAG()) {
			boolean splited = segment.getBooleanProperty(
					MessageConstants.splited);
			
			String filepath = getStringParameter(
					MessageConstants.bigfile_dir_paramname);
			
			// Business id, sender names and client id come from the processor's parameters, not
			// from the segment.
			String bussinessid = this.getStringParameter(MessageConstants.bussiness_id);
			String[] sends = this.getStringParameters(MessageConstants.sends);
			String clientid = this.getStringParameter(MessageConstants.clientID);
			String filename = segment.getStringProperty(
					MessageConstants.FILE_NAME);
			boolean broked = segment.getBooleanProperty(MessageConstants.broked);
			boolean parallel = segment.getBooleanProperty(MessageConstants.parallel);
			
			if (splited) {
				long filesize = segment.getLongProperty(
						MessageConstants.FILE_SIZE);
				long segmentsize = segment.getLongProperty(
						MessageConstants.SEGMENT_SIZE);
				String scheduleid = segment.getStringProperty(
						MessageConstants.SCHEDULE_ID);
				
				// The key ties the schedule to this receiver's senders and client id, so the same
				// schedule received under different settings gets separate entries.
				String states_key = getstateskey(scheduleid,sends,clientid);
				String filenameHandleStyle = getStringParameter(MessageConstants.filenameHandleStyle_param);
				// With the rename style, the key is published as a parameter and is also used
				// below to derive the stored file name.
				if(filenameHandleStyle != null && filenameHandleStyle.equals(MessageConstants.filenameHandleStyle_renameFilename))
					this.addStringParameter(MessageConstants.stateKey_paramName,states_key);
				FileManagerImpl file = taskStates.get(states_key);
				char[] states = null;
				long start_time = -1;
				// Double-checked creation: a lock-free lookup first, then a second lookup under
				// lock, so this instance builds at most one FileManagerImpl per key.
				if (file == null) {
					lock.lock();
					try {
						file = taskStates.get(states_key);
						if (file == null) {
							// Without a receive directory nothing can be written, so the segment
							// fails before any schedule is read or created.
							if (filepath == null || filepath.equals("")) {
								log.logError(this.getClass().getName(),
										"filepath == null || filepath.equals(\"\")");
								
								return process_failed;
							}
							// The rename happens before the path check, so getFullPath validates
							// the derived name.
							if(filenameHandleStyle != null && filenameHandleStyle.equals(MessageConstants.filenameHandleStyle_renameFilename))
								filename = StatesManager.getFileName(filename,states_key);
							boolean newtask = false;
							try {
								filepath = this.getFullPath(filepath, filename);
							} catch (IllegalArgumentException e) {
								log.logError(this.getClass().getName(), e.getMessage(), e);
								return process_failed;
							}
							
							try {
	
								try {
									/**
									 * 每次接收多重复提交的文件判断上次接收的位置，如果是第一次接收，则初始换任务信息
									 */
									states = segment.getStates();
								} catch (Exception e) {
									e.printStackTrace();
									log.logError(this.getClass().getName(), e);
								}
	
								if (states == null) {
	
									MQHugeMessageSchedule task = getStates(scheduleid,bussinessid);
									if(task != null)
									{
										start_time = task.getReg_date().getTime();
										states = task.getStates().toCharArray();
									}
	
								}
								log.logBasic(this.getClass().getName(),
										"\u83b7\u53d6\u5386\u53f2\u4efb\u52a1(scheduleid[" + scheduleid
												+ "],bussinessid[" + bussinessid
												+ "])\u5b8c\u6bd5." + "states is null:"
												+ (states == null));
							} catch (MQServiceException e) {
								log.logError(this.getClass().getName(),
										"getStates(scheduleid) message is"
												+ segment);
								// A schedule already marked finished means the whole file was
								// received before, so this segment is reported as finished, not
								// failed.
								return process_was_finished;
								            
							}
	
							// No states from either source means a first receipt: a new schedule
							// row is inserted and the file is flagged as a new task.
							if (states == null) {
								try {
									newtask = true;
									states = initTaskStates(scheduleid,
											(int) segmentsize, filesize,
											filename, filepath,segment.getProperties(),broked,parallel);
									log.logBasic(
											this.getClass().getName(),
											"initReceiveTaskStates(scheduleid="
													+ scheduleid
													+ ",bussinessid="
													+ bussinessid + ",tasktype=1)"
													+ "\u5b8c\u6bd5.");
									               
								} catch (Exception e) {
									log.logError(
											this.getClass().getName(),
											"initReceiveTaskStates(scheduleid="
													+ scheduleid + ",bussinessid="
													+ bussinessid
													+ ",tasktype=1)" + " \u5931\u8d25.", e);
									throw new JMSException(e.getMessage());
								}
							}
	
							if (states == null) {
								log.logError(this.getClass().getName(),
										"states == null");
								return process_failed;
							}
							// start_time stays -1 unless a stored schedule supplied it; newtask is
							// true only when the schedule was just inserted.
							file = new FileManagerImpl();
							file.setStates(states);
							file.setFilePath(filepath);
							file.setFileSize(filesize);
							file.setNewtask(newtask);
							file.setLogger(log);
							file.setBroke(broked);
							file.setBussinessid(bussinessid);
							file.setMachineid(SendBigData.machine_uuid);
							file.setStart_time(start_time);
							file.setSplit(splited);
							try {
								// init must succeed before the entry is published. On failure
								// nothing is put in the map, and the error is raised as a
								// JMSException.
								file.init();
								               
								read_lock.lock();
								try
								{
								    taskStates.put(states_key, file);
								}
								finally
								{
									read_lock.unlock();					
								}
								
							} catch (IOException e) {
								log.logError(this.getClass().getName(),
										"file.init()", e);
								throw new JMSException(e.getMessage());
							} catch (Exception e) {
								log.logError(this.getClass().getName(),
										"file.init()", e);
								throw new JMSException(e.getMessage());
							}
						}
						
					} finally {
						lock.unlock();
					}
				}
				if(file == null)
				{
					log.logError(this.getClass().getName(), "\u6587\u4ef6\u521d\u59cb\u5316\u5931\u8d25\uff1a\u4efb\u52a1\u5173\u952e\u5b57["+ states_key +"]");
                    throw new JMSException("\u6587\u4ef6\u521d\u59cb\u5316\u5931\u8d25\uff1a\u4efb\u52a1\u5173\u952e\u5b57["+ states_key +"]");
				}
				// A closed processor refuses to merge, but the file entry stays in the map.
				if(this.isClosed())
				{
					log.logError(this.getClass().getName(), " current processor is Closed.",new Exception(" current processor is Closed.\uff1a\u4efb\u52a1\u5173\u952e\u5b57["+ states_key +"]"));
                    return process_failed;
				}
			
				// The entry is dropped only when merging reports the whole file finished; any
				// other result keeps it for later segments.
				int result = file.mergeSegment(segment);
				if (result == process_success_finished) {
					remove(states_key);
				}
				return result;
			} else {
				// Unsplit path: doFile writes the whole file from this one segment, then a
				// completed schedule is recorded. A failure to record is only logged and does not
				// change the result returned from doFile.
				long start = System.currentTimeMillis();
				FileManagerImpl file = new FileManagerImpl();
				try {
					filepath = this.getFullPath(filepath, filename);
				} catch (IllegalArgumentException e) {
					log.logError(this.getClass().getName(), e.getMessage(), e);
					return process_failed;
				}
				file.setFilePath(filepath);
				file.setLogger(log);
				int ret = file.doFile(segment);
				try {
					long filesize = segment.getLongProperty(
							MessageConstants.FILE_SIZE);
					long segmentsize = segment.getLongProperty(
							MessageConstants.SEGMENT_SIZE);
					String scheduleid = segment.getStringProperty(
							MessageConstants.SCHEDULE_ID);
					initSingleTask(scheduleid,(int) segmentsize, filesize,
							filename, filepath,segment.getProperties(),broked,parallel);
					       
				} catch (Exception e) {
					log.logError(
							this.getClass().getName(),
							"\u8bb0\u5f55\u6587\u4ef6[" + filepath + "]\u63a5\u6536\u5b8c\u6210\u4efb\u52a1\u4fe1\u606f\u5931\u8d25:",
							e);
				}
				long end = System.currentTimeMillis();
				log.logBasic(this.getClass().getName(), "\u751f\u6210\u6587\u4ef6[" + filepath
						+ "]\u8017\u65f6:" + (end - start) / 1000 + "\u79d2");
				return ret;
			}
		} else {
			
			String bussinessid = this.getStringParameter(MessageConstants.bussiness_id);
			String[] sends = this.getStringParameters(MessageConstants.sends);
			String clientid = this.getStringParameter(MessageConstants.clientID);
			// The finish segment rebuilds the same key as the data segments, so it finds the
			// FileManagerImpl they filled.
			String states_key = getstateskey(segment.getScheduleID(),sends,clientid);
			FileManagerImpl file = taskStates
			.get(states_key);
			if (file != null) {
				try {
					// generateFile runs before removal, so if it throws, the entry stays in the
					// map and the method returns process_failed.
					file.generateFile();
					remove(states_key);
				} catch (Exception e) {
					e.printStackTrace();
					log.logError(this.getClass().getName(), "file.init()", e);
					return process_failed;
				}
			} else {
				// With no live entry, a bare FileManagerImpl pointed at the schedule's stored path
				// does the generation.
				file = new FileManagerImpl();
				// The file of the task the finish segment carries, not the receive directory.
				file.setFilePath(segment.getMQHugeMessageSchedule().getFile_path());
				file.setLogger(log);
				file.setBussinessid(bussinessid);
				file.setMachineid(SendBigData.machine_uuid);
				try {
					file.generateFile();
				} catch (Exception e) {
					e.printStackTrace();
					log.logError(this.getClass().getName(),
							"file.generateFile()", e);
					return process_failed;
				}
			}

			// Both finish branches return process_success_finished unless generating the file
			// failed.
			return process_success_finished;
		}

	}
	
	private void remove(String states_key)
	{
		// Removal takes read_lock so it does not overlap a snapshot in copyTaskStates.
		read_lock.lock();
        try
        {
            taskStates.remove(states_key);
        }
        finally
        {
        	read_lock.unlock();					
        }
	}
	
	/**
	 * Builds one ReceiveTaskInfo per live entry while holding read_lock. Each entry's states are
	 * turned into a String through one StringBuilder that is cleared after every entry.
	 */
	public static List<ReceiveTaskInfo> copyTaskStates() throws Exception
	{
    	List<ReceiveTaskInfo> list = new ArrayList<ReceiveTaskInfo>();
    	read_lock.lock();
        try
        {
        	Iterator<Map.Entry<String, FileManagerImpl>> it = taskStates.entrySet().iterator();
        	StringBuilder b = new StringBuilder();
        	while(it.hasNext())
        	{
        		Map.Entry<String, FileManagerImpl> entry = it.next();
        		FileManagerImpl file = entry.getValue();
        		ReceiveTaskInfo task = new ReceiveTaskInfo();
        		task.setStates_key(entry.getKey());
        		task.setBroke(file.isBroke());
        		task.setBussinessid(file.getBussinessid());
        		task.setFilename(file.getFilename());
        		task.setFilePath(file.getFilePath());
        		task.setFileSize(file.getFileSize());
        		task.setMachineid(file.getMachineid());
        		task.setNewtask(file.isNewtask());
        		task.setSplit(file.isSplit());
        		task.setTempfilepath(file.getTempfilepath());
        		task.setStart_time(file.getStart_time());
        		b.append(file.getStates());
        		task.setStates(b.toString());
        		b.setLength(0);
        		
        		list.add(task);
        	}
        }
        finally
        {
        	read_lock.unlock();	
        }
        return list;
	}
	

	/**
	 * 消息分派后的操作: 删除存储的同步消息
	 * 
	 * @param segment
	 * @return
	 * @throws JMSException
	 */
	public int afterProcess(Segment segment) throws JMSException {
		// Deleting the cache record clears the duplicate marker inserted in beforeProcess. An SQL
		// failure yields process_failed.
		SegmentRecvCacheDao dao = new SegmentRecvCacheDaoImpl();
		int result = process_success;
		try {
			dao.delete(segment.getSegment_id(),segment.getSEND_DESTINCTION());
		} catch (SQLException e) {
			result = process_failed;
			log.logError(this.getClass().getName(), "", e);
		}
		return result;
	}

	/**
	 * 接收同步消息
	 * 
	 * @param segment
	 * @throws JMSException
	 */
	public abstract int finishProcess(Segment segment) throws JMSException;


	/**
	 * Loads this machine's unfinished receive tasks for the business id in time order. It then
	 * calls run on a ResumeBrokeReceive for each task directly, one after another on the calling
	 * thread. Any exception is wrapped in ReceiveBigdata.ProcessException.
	 */
	@Override
	public void rereceiveBigdatas(Map<String, MQClient> clients) throws ReceiveBigdata.ProcessException {
		// 自动恢复传送的大数据包任务
		List<MQHugeMessageSchedule> tasks = null;
		MQHugeMessageScheduleDaoImpl dao = new MQHugeMessageScheduleDaoImpl();
		try {
			String machine_uuid = getStringParameter(MessageConstants.machine_uuid); 
			String BUSSINESS_ID = getStringParameter(MessageConstants.bussiness_id);
			
			tasks = dao.getReceiveUnfinishedTaskByTimeOrder(machine_uuid, BUSSINESS_ID);
			      
			log.logBasic(
					this.getClass().getName(),
					"\u83b7\u53d6\u5230" + (tasks == null ? 0 : tasks.size())
							+ "\u4e2a\u672a\u5b8c\u6210\u7684\u4efb\u52a1\u3002\u542f\u52a8\u81ea\u52a8\u6062\u590d\u8fc7\u7a0b\u3002");
			for (MQHugeMessageSchedule task : tasks) {
				new ResumeBrokeReceive(this, task, clients,log).run();
			}
			log.logBasic(
					this.getClass().getName(),
					"\u83b7\u53d6\u5230" + (tasks == null ? 0 : tasks.size())
							+ "\u4e2a\u672a\u5b8c\u6210\u7684\u4efb\u52a1\u3002\u81ea\u52a8\u6062\u590d\u8fc7\u7a0b\u6267\u884c\u5b8c\u6bd5\u3002");
		}
		catch (Exception e) {
			throw new ReceiveBigdata.ProcessException(e);
			     
		}
		
	}

	
}
