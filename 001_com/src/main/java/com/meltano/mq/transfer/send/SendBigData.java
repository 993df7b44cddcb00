/*
 * Sends a large input stream through an MQClient, either as one message or cut into fixed-size
 * blocks that go out one after another or in parallel, with resume from a stored schedule. The
 * sendBigData overloads look up or claim a schedule id in the static executeContainer, then hand
 * off to execute for splitting or to executeTask_ for a single message. Parallel blocks become
 * SendTasks placed on the static messageblockqueue; the one SendWorker thread moves them into the
 * shared executor. Failed blocks gather in brokequeue for handleBroke to retry, and per-block
 * states are persisted through StatesManager when resuming. execute waits until receivetasks
 * equals sendtasks before closing the connection and calling the callback.
 */
package com.meltano.mq.transfer.send;

import com.meltano.mq.MQClient;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.MQTransformException;
import com.meltano.mq.transfer.MQHugeMessageSchedule;
import com.meltano.mq.transfer.MQHugeMessageScheduleDaoImpl;
import com.meltano.mq.transfer.SegmentMessageConverter;
import com.meltano.mq.transfer.StatesManager;
import com.meltano.mq.transfer.exception.BrokeresumeException;
import com.meltano.mq.transfer.exception.MessageConversionException;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.message.Segment;
import com.meltano.mq.util.UUIDUtil;
import com.frameworkset.common.poolman.DBUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.JMSException;
import javax.jms.Message;

import org.frameworkset.log.DefaultLogger;
import org.frameworkset.log.Logger;
import org.frameworkset.mq.HeaderProperty;
import org.frameworkset.mq.JMSProperties;
import org.frameworkset.spi.ApplicationContext;
import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.assemble.ProMap;
import org.frameworkset.thread.DelayThread;
import org.frameworkset.thread.RejectCallback;
import org.frameworkset.thread.WaitFailHandler;
import org.frameworkset.util.TimeUtil;

/**
 * One instance carries one transfer at a time. scheduleid, states, the counters and con are
 * instance fields that execute writes and that SendTask callbacks on pool threads read and update.
 */
public class SendBigData extends RejectCallback {
	private static final Logger log_ = new DefaultLogger();
	private Logger log ;
	/**
	 * Properties attached to every segment. Replaced by a stored unfinished schedule when one is
	 * found, or by the caller's task.
	 */
	private JMSProperties schedule;
	private SendCallback callback;
	/**
	 * Guards executeContainer. It is also stored as the map value, and only the presence of a key
	 * is checked.
	 */
	private static Object executeLock = new Object();
	/**
	 * Schedule ids running in this JVM, shared by all instances and guarded by executeLock.
	 */
	private static Map<String,Object> executeContainer = new HashMap<String,Object>();
	/**
	 * Identifies this machine when schedule rows are looked up and updated, together with the
	 * schedule id and destination. Falls back to "unknown" when the property is absent.
	 */
	public static String machine_uuid = BaseSPIManager.getProperty("machine_identity", "unknown");
	/**
	 * Failed SendTasks, added by setBroke from any thread and drained by handleBroke on the thread
	 * running execute.
	 */
	ConcurrentLinkedQueue<SendTask> brokequeue = new ConcurrentLinkedQueue<SendTask>();
	/**
	 * Shared by all instances. With CallerRunsPolicy, a full pool and queue make the submitting
	 * thread (SendWorker) run the task itself, which also pauses the draining of
	 * messageblockqueue.
	 */
	static ThreadPoolExecutor executor = null;
	/**
	 * Bounded handoff between execute and the pool. put blocks while it is full, which throttles
	 * how far reading runs ahead of sending. With the default block size of 200, this queue holds
	 * 200 and the executor's queue holds 100.
	 */
	private static LinkedBlockingQueue<Runnable> messageblockqueue;
	public static final Object t;
	static
	{
		// The transfer.threadpool map can size the pool. Missing keys default to 5 core threads,
		// 20 maximum and 40 seconds keep-alive, the same values as the else branch.
		ProMap proMap = ApplicationContext.getApplicationContext().getMapProperty("transfer.threadpool") ;
		if(proMap != null && proMap.size() != 0){
			String timeUnit = proMap.getString("timeUnit", "TimeUnit.SECONDS");
			TimeUnit timeUnit_ = TimeUtil.getTimeUnitByName(timeUnit, TimeUnit.SECONDS);
			executor =  new ThreadPoolExecutor(proMap.getInt("corePoolSize", 5), proMap.getInt("maximumPoolSize", 20), proMap.getInt("keepAliveTime", 40), 
					timeUnit_,
				new LinkedBlockingQueue(ApplicationContext.getApplicationContext().getIntProperty("transfer.send.message.block.size",200) /2),
					new ThreadPoolExecutor.CallerRunsPolicy());
		}
		else{
			executor =  new ThreadPoolExecutor(5, 20, 40, TimeUnit.SECONDS,
					new LinkedBlockingQueue(ApplicationContext.getApplicationContext().getIntProperty("transfer.send.message.block.size",200) /2),
						new ThreadPoolExecutor.CallerRunsPolicy());
		}
		
		messageblockqueue = new LinkedBlockingQueue<Runnable>(ApplicationContext.getApplicationContext().getIntProperty("transfer.send.message.block.size",200));
		t = new Object();
		// A single worker is started once when the class loads, and it is the only consumer of
		// messageblockqueue.
		SendWorker worker = new SendWorker();
		worker.start();
		
	}
	
	/**
	 * Loops forever moving tasks into the executor. If execute throws, for instance because the
	 * pool no longer accepts work, it sleeps 100 ms and puts the task back at the tail of
	 * messageblockqueue to try again later.
	 */
	static class SendWorker extends Thread{
		public void run() {
			while(true){
				Runnable task = null;
				try {
				 // take blocks until a task arrives. If interrupted, task stays null and the loop
				 // simply tries again.
				 task = messageblockqueue.take();
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (task != null) {
					try {
						executor.execute(task);
					} catch (Exception e) {
						try {
							sleep(100l);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						sendTask_(task);
					}
				}
			}
		}
	}
	/**
	 * Set by setBroke when any block fails. execute checks it between blocks and in its wait
	 * loops, and handleBroke clears it.
	 */
	private AtomicBoolean broke = new AtomicBoolean(false);
	private AtomicBoolean hasrejects = new AtomicBoolean();
	private String scheduleid;
	/**
	 * Counts tasks queued in parallel mode. Only the thread running execute changes it.
	 */
	private int sendtasks = 0;
	/**
	 * Incremented once for each parallel task that is done: by handleSuccess, by an interrupted
	 * SendTask, or by handleBroke for failed ones. execute waits until it equals sendtasks.
	 */
	private AtomicInteger receivetasks = new AtomicInteger();
	/**
	 * Tasks skipped because the client was interrupted. Used only in the final log line.
	 */
	private AtomicInteger terminatedtasks = new AtomicInteger();
	/**
	 * One char per block, where '1' means sent and '2' means failed, written by handleError. Pool
	 * threads update it under its own monitor in persistentSendStates.
	 */
	private char[] states;
	private List stack = new ArrayList();
	
	/**
	 * Ceiling division. For example, 2,500,000 bytes in 1,048,576-byte blocks gives 2 full blocks
	 * plus a 402,848-byte remainder, so 3. An exact multiple such as 2,097,152 gives 2, and 0
	 * bytes gives 0. A segmentSize of 0 throws ArithmeticException.
	 */
	public long getSegments(long totalsize,long segmentSize)
	{
		long segments = totalsize / segmentSize;
		int cut = (int)(totalsize % segmentSize);
		if(cut > 0)
			segments ++;
		return segments; 
	}
	
	/**
	 * Clears broke, then drains brokequeue, giving each task one retry (maxtimes is 1) after a
	 * pause of up to 500 ms. Once a retry fails, handlesuccess turns false and the remaining tasks
	 * are dropped without retry. In parallel mode each drained task, retried or not, still adds to
	 * receivetasks so the sendtasks == receivetasks waits can end. Returns false if any retry
	 * failed or the client was interrupted.
	 */
	private boolean handleBroke(boolean parallel,MQClient client)
	{
		log.logBasic(this.getClass().getName(), "任务[" + scheduleid + "]失败处理程序开始。");
		boolean handlesuccess = true;
		 try
	        {
		        broke.set(false);
	            int maxtimes = 1;
	            long waittime = 500;
	            SendTask task = null;
	            while(!brokequeue.isEmpty()) {
	            	// An interrupt jumps to the outer catch, which discards the rest of the queue
	            	// while still counting each task.
	            	if(client.isinterupt()){
	            		throw new Exception();
	            	}
	                task = brokequeue.poll();
	                if(handlesuccess == false)
	                {
	                	if(parallel)
	                    	receivetasks.incrementAndGet();
	                	continue;
	                }
	                else
	                {
		                int times = 0;
		                while(times < maxtimes)
		                {
		                    // The timed wait is only a pause before resending. The monitor is the
		                    // task itself, as wait requires owning it.
		                    synchronized(task)
		                    {
		                        try
		                        {
		                            task.wait(waittime);
		                        }
		                        catch(InterruptedException e1)
		                        {
		                            e1.printStackTrace();
		                        }
		                    }
		                    try
		                    {
		                        // runBroke does not count the task on its normal paths, so
		                        // counting happens here, after a success or after the final failed
		                        // attempt.
		                        task.runBroke();
		                        log.logBasic(this.getClass().getName(), "任务[" + scheduleid + "]失败处理程序执行成功。");
		                        if(parallel)
	                            	receivetasks.incrementAndGet();
		                        break;
		                    }
		                    catch(Exception e)
		                    {
			                    times++;
		                    	 log.logError(this.getClass().getName(), "任务[" + scheduleid + "]失败处理程序执行失败" + times + " 次。",e);
			                    if(times == maxtimes)
			                    {
			                    	handlesuccess = false;
			                    	 log.logError(this.getClass().getName(), "任务[" + scheduleid + "]失败处理程序执行失败达到最大次数" + times + " 次，终止块重传过程。");
			                    	if(parallel)
			                        	receivetasks.incrementAndGet();
			                    	
			                    }
		                    }
		               
		                }
	                }
	            }
	           
	        }
	        catch(Exception e)
	        {
	            
	        	// Any unexpected failure also counts as a failed recovery. In parallel mode the
	        	// remaining tasks are drained and counted so the waiting loops in execute still
	        	// terminate.
	        	handlesuccess = false;
	        	try
	        	{
	        		if(parallel)
	        		{
		        		while(!brokequeue.isEmpty()) {
		                    SendTask task = brokequeue.poll();
		                    if(parallel)
		                    	receivetasks.incrementAndGet();
	                	}
	        		}
	        	}
	        	catch(Exception ie)
	        	{
	        		
	        	}
	            
	        }
	        return handlesuccess;
	}
	/**
	 * Resume path: execute with isbroke true, so states decide which blocks are skipped and each
	 * result is persisted.
	 */
	private void brokerresumetransfer(MQClient client,boolean parallel, int segmentSize, long totalsize,
			String filename, String filepath, InputStream in) throws Exception{
		
		execute( client,parallel, segmentSize, totalsize,filename, filepath,in,true);
		
	}
	int delaytimes = 0;
	/**
	 * Counts blocks marked '1'; for example, "1121" gives 3. Used only for the start-of-transfer
	 * log line.
	 */
	private int countFinished(char[] states)
	{
		int count = 0;
		for(char s:states)
		{
			if (s == '1') {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Retries put until it succeeds, so the caller blocks while the queue is full. An interrupt is
	 * consumed by the catch and the put is tried again.
	 */
	static void sendTask_(Runnable task)
	{
		do
		{
			try {
				messageblockqueue.put(task);
				break;
			} catch (InterruptedException e) {
				
			}
		}while(true);
		
	}
	static void sendTask(SendTask task)
	{
		sendTask_(task);
	}
	/**
	 * Splits the stream and sends it block by block. On resume with no loaded states,
	 * initTaskStates inserts a new schedule row and reading starts at StatesManager.getStartPos.
	 * With loaded states, a schedule already fully sent is closed and skipped; otherwise count
	 * starts at 0 and blocks already marked '1' are skipped inside the loop. A non-resume split
	 * gets a fresh id and no schedule row, and states stay null.
	 */
	private void execute(MQClient client,boolean parallel, int segmentSize, long totalsize,
			String filename, String filepath, InputStream in ,boolean isbroke) throws Exception{
		byte[] content = null;
		int position = -1;
		int count = 0;
		ByteArrayOutputStream out = null ;
		long offset = 0;
		
		int finishBlocks = 0;
		if(isbroke)
		{
			boolean newtask = false;
			if(states == null)
			{
				states = initTaskStates(segmentSize, totalsize, filename, filepath, client,schedule,isbroke,parallel);
				newtask = true;
			}
			else
			{
				boolean finished = StatesManager.isSuccess(states);
				if(finished)//传输文件已经OK
				{
					StatesManager.finishSendTask(this.scheduleid, machine_uuid, null);
					log.logBasic(this.getClass().getName(), "任务[scheduleid = " + scheduleid + ", machine_uuid="+machine_uuid+"]已经完成，忽略处理。");
					return;
				}
				else
		
					finishBlocks = countFinished(states);
			}
			long startpos = 0;
			try{
				if(newtask)
					count = StatesManager.getStartPos(states);
			}
			catch(Exception e)
			{
				log.logError("SendBigData", e);
				throw new BrokeresumeException(e);
			}
			
			// The long cast matters. For count 3000 and 1,048,576-byte blocks, the offset is
			// 3,145,728,000, which would overflow int arithmetic (maximum 2,147,483,647).
			startpos = (long)count * segmentSize;
			offset = startpos;
			// skipNBytes throws EOFException if the stream ends before the offset is reached.
			in.skipNBytes(offset);		
		}
		else
		{
			this.scheduleid = UUIDUtil.getUUIDAsString();
		}
		Exception unknownerror = null;
		boolean hasbroke = false;
		try
		{
			
			long start = System.currentTimeMillis();
			// Kept in the field because handleSuccess and handleError use it from pool threads. It
			// is closed only in the finally block, after the parallel tasks are counted.
			con = DBUtil.getConection(MQHugeMessageScheduleDaoImpl.DBNAME);
			int blockM = segmentSize / 1024;
			log.logBasic("SendBigData","开始传输文件["+filepath+"],任务id为["+this.scheduleid+"]，块大小为："+blockM+"K,总分割块数为："+this.segments+",已经发送的块数为："+finishBlocks);
			do{
				if(count == segments)//数据切割完毕，退出循环
					break;
				if(client.isinterupt())
				{
					break;
				}
				// Failures from earlier blocks are handled before the next block is read. If
				// recovery fails, splitting stops and the method ends by throwing
				// BrokeresumeException.
				if(broke.get())
				{
					if(!this.handleBroke(parallel,client))
					{
						hasbroke = true;
						break;
					}
				}
				
				char handleflag = 0;
				if(isbroke)
				{
					// Already-sent blocks are skipped by advancing count and skipping their bytes,
					// which keeps the stream aligned with count. The last block has nothing after
					// it to skip, so the loop ends there.
					if((handleflag = states[count]) == '1')
					{
						if(count != segments - 1)
						{
							count ++;
							in.skipNBytes(segmentSize);
							continue;
						}
						else
							break;
					}

				}
				
				/*把内容放到内存缓冲区*/
				if(parallel)
					content = new byte[segmentSize];
				else
				{
					// In sequential mode one buffer is reused because task.run finishes before the
					// next read. Parallel tasks still hold their array while queued, so each
					// parallel block gets a new one.
					if(content == null)
						content = new byte[segmentSize];
				}
				
				// A block is read whole even from a stream that hands out fewer bytes per read. 0
				// means the stream ended before count reached segments, and the loop stops
				// without sending more blocks.
				boolean isend = (position = in.readNBytes(content, 0, content.length)) == 0;//读取完成则退出
				
				
				if(!isend)//中间数据
				{
					// The long cast keeps offsets past 2 GB correct, as at the skip above.
					offset = (long)count * segmentSize ;

					// The last block is trimmed to the bytes actually read. For 2,500,000 bytes in
					// 1 MB blocks, the third block's position is 402,848, and content becomes an
					// array of that length.
					if(count == segments - 1)//最后1块数据
					{
						
						try
						{
							out = new ByteArrayOutputStream();
							out.write(content,0,position);
							content = out.toByteArray();
							out.flush();
						}
						catch(Exception e)
						{
							
						}
						finally
						{
							if(out != null)
								try {
									out.close();
								} catch (Exception e) {
								 
								}
						}
						
						Segment segment = new Segment();
						segment.setFileName(filename );
						segment.setBroked(isbroke);
						segment.setParallel(parallel);
						segment.setSplited(true);
						segment.setScheduleID(this.scheduleid);
						segment.setFileSize(totalsize);
						segment.setOffset(offset);
						segment.setSegmentSize(segmentSize);
						segment.setContent(content);
						segment.setFile_path(filepath);
						segment.setPosition(count);
						segment.setProperties(this.schedule);
						segment.setMachineUUID(machine_uuid);
						count ++;
						SendTask task = new SendTask(segment,client,this,executor,parallel,isbroke,log);
						// Parallel blocks are queued and counted in sendtasks. A sequential block
						// runs inline, and broke is checked right away because count now equals
						// segments, so the check at the top of the loop would exit before handling
						// a failure of this last block.
						if(parallel)
						{
							sendTask(task);
							sendtasks ++;
						}
						else
						{
							task.run();
							if(broke.get())
							{
								if(!this.handleBroke(parallel,client))
								{
									hasbroke = true;
									break;
								}
							}
							
							segment = null;
							
						}
						
					}
					else
					{
						Segment segment = new Segment();
						segment.setFileName(filename );
						segment.setFileSize(totalsize);
						segment.setOffset(offset);
						segment.setScheduleID(this.scheduleid);
						segment.setSegmentSize(segmentSize);
						segment.setContent(content);
						segment.setSplited(true);
						segment.setParallel(parallel);
						segment.setBroked(isbroke);
						segment.setFile_path(filepath);
						segment.setPosition(count);
						segment.setProperties(this.schedule);
						segment.setMachineUUID(machine_uuid);
						SendTask task = new SendTask(segment,client,this,executor,parallel,isbroke,log);
						count ++;//下一个块
						if(parallel)
						{
							sendTask(task);
							sendtasks ++;
						}
						else
						{
							// A failure of a middle sequential block is picked up by the broke
							// check at the start of the next iteration.
							task.run();
							segment = null;
							
						}
				
					}
				}
				else
					break;
			
			}while(true);
	
		
			try
			{
				long end = System.currentTimeMillis();
				
				log.logBasic("SendBigData","数据切割完毕，耗时"+(end - start)/1000+"秒,等待发送任务结束。发送任务数="+this.sendtasks + 
						",接收任务数="+ receivetasks);
				// Polls every 50 ms until every queued task is counted. Failed tasks are only
				// counted once handleBroke drains them. For example, with 10 queued, 8 successes
				// and 2 failures, receivetasks stays at 8 until handleBroke runs.
				if(parallel)
				{
					Object lock = new Object();
					do
					{
						try
						{
							if(this.sendtasks == receivetasks.intValue())
								break;
							if(broke.get())
							{
								if(!this.handleBroke(parallel,client))
								{
									hasbroke = true;
								}
								continue;
							}
							synchronized(lock)
							{
								try
								{
									lock.wait(50);
								}
								catch(Exception e)
								{
									
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}while(sendtasks != receivetasks.intValue()); 
				}
								
				end = System.currentTimeMillis();
				if(parallel)
				{
					log.logBasic("SendBigData","发送任务结束，耗时"+(end - start)/1000+"秒。总发送任务数="+this.sendtasks + 
							",发送器接收任务数="+ receivetasks+",执行任务数="+((receivetasks.get() - terminatedtasks.get()))
							+",终止任务数=" +terminatedtasks);
				}
				
			}
			catch(Exception e)
			{
				hasbroke = true;
				unknownerror = e;
				e.printStackTrace();
			}
		
		}	
		catch(Exception ee)
		{		
			ee.printStackTrace();
			hasbroke = true;
			unknownerror = ee;
			try
			{
				// The same wait runs after an error so that pool tasks finish before con is closed
				// in the finally block.
				if(parallel)
				{
					Object lock = new Object();
					do
					{
						try
						{
							if(this.sendtasks == receivetasks.intValue())
								break;
							if(broke.get())
							{
								if(!this.handleBroke(parallel,client))
								{
									hasbroke = true;
								}
								continue;
							}
							synchronized(lock)
							{
								try
								{
									lock.wait(50);
								}
								catch(Exception e)
								{
									
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}while(sendtasks != receivetasks.intValue()); 
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			// Pool threads may still be persisting states through con, so this waits in 10 ms
			// steps for all parallel tasks before closing it.
			if(parallel)
			{
				try
				{
					while(this.sendtasks != receivetasks.intValue()) {
						synchronized(this)
						{
							this.wait(10);
						}
						log.logBasic("SendBigData","java.lang.OutOfMemoryError,Wait 10 ms for task finish.");
					}
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
			}
			try
			{
				if(con != null)
					con.close();
			}
			catch(Exception e)
			{
				
			}
		}
		
        
        // unknownerror is null when the failure came from handleBroke rather than from an
        // exception. The callback runs only on success.
        if(hasbroke) 
        	throw new BrokeresumeException(unknownerror);
        else
        	if(in != null)
        	{
        		try{
        			in.close();
        		}
        		catch(Exception e)
        		{
        			
        		}
        	}
        	
	        callback();
		}
	/**
	 * A failing callback is logged and does not fail the send.
	 */
	private void callback() {
		if(this.getCallback() != null)
		{
			try
			{
				this.getCallback().call();
			}
			catch (Exception e) {
				log.logError("getCallback failed.",e);
			}
		}
	}
	
	/**
	 * The client's node name serves as the destination name, both in new schedule rows and in the
	 * lookup in sendBigData.
	 */
	public String getDestinction(MQClient client)
	{
		return client.getClient().getNodename();
		
	}
	/**
	 * Replaces this.scheduleid with a fresh id, stores the initial states from StatesManager.init
	 * in a new row with finished "0", and registers the id in executeContainer. A null properties
	 * becomes an empty JMSProperties so the header getters can be called.
	 */
	private char[] initTaskStates(int segmentSize, long totalsize,
			String filename, String filepath, MQClient client,JMSProperties properties,boolean isbroke,boolean parrel) throws Exception {
		if(properties == null)
			properties = new JMSProperties();
		MQHugeMessageSchedule mschedule = new MQHugeMessageSchedule();
		mschedule.setDest_name(getDestinction(client));
		this.scheduleid = UUIDUtil.getUUIDAsString();
		mschedule.setFile_path(filepath);
		mschedule.setISBROKE(isbroke?1:0);
		mschedule.setUSEPARREL(parrel?1:0);
		mschedule.setFile_size(totalsize);
		mschedule.setSchedule_id(this.scheduleid);
		mschedule.setSegment_size(segmentSize);
		char[]  chars = StatesManager.init(totalsize,segmentSize);
		String states = new String(chars);
		mschedule.setStates(states);
		mschedule.setFinished("0");
		mschedule.setFila_name(filename);
		mschedule.setMACHINE_UUID(machine_uuid);
		mschedule.setListheaders(properties.getListheaders());
		mschedule.setHeaders(properties.getHeaders());
		
		MQHugeMessageScheduleDaoImpl dao = new MQHugeMessageScheduleDaoImpl();
		dao.insert(mschedule);
		
		synchronized(executeLock)
		{
			executeContainer.put(scheduleid, executeLock);
		}
		return chars;
	}
	/**
	 * Records an unsplit send as a one-block schedule whose states are "1" and finished is "1",
	 * under the id placed in the message headers.
	 */
	private void initSingleTask(int segmentSize, String scheduleid,long totalsize,JMSProperties properties,
			String filename, String filepath, MQClient client) throws Exception {
		MQHugeMessageSchedule mschedule = new MQHugeMessageSchedule();
		mschedule.setDest_name(getDestinction(client));
		mschedule.setFile_path(filepath);
		mschedule.setFile_size(totalsize);
		mschedule.setSchedule_id(scheduleid);
		mschedule.setSegment_size(segmentSize);
		String states = "1";
		mschedule.setStates(states);
		mschedule.setFinished("1");
		mschedule.setFila_name(filename);
		mschedule.setMACHINE_UUID(machine_uuid);
		mschedule.setListheaders(properties.getListheaders());
		mschedule.setHeaders(properties.getHeaders());
		
		MQHugeMessageScheduleDaoImpl dao = new MQHugeMessageScheduleDaoImpl();
		dao.insert(mschedule);
	}
	private void splittransfer(MQClient client,boolean parallel, int segmentSize, long totalsize,
			String filename, String filepath, InputStream in) throws Exception{
		
		execute( client,parallel, segmentSize, totalsize,filename, filepath,in,false);
		
	}
    /**
     * Sends without splitting, resume, parallelism or extra properties. buffersize is passed as
     * the segment size.
     */
    public void sendBigData(File file,MQClient client,int buffersize,Logger log) throws Exception
    {
    	sendBigData( file,client,false, false,   buffersize,false, null,log);
    }
	/**
	 * A null or missing file returns without sending. The stream opened here is closed again in
	 * finally after the inner overload has already closed it, and closing it a second time has no
	 * effect.
	 */
	public void sendBigData(File file,MQClient client,
 			boolean needsplit,boolean brokeresume, 
 			int segmentSize,boolean parallel,
 			JMSProperties task,Logger log) throws Exception
	{
		InputStream in = null;
		this.log = log;
		try{
			if(file == null || !file.exists())
				return;
			in = new BufferedInputStream(new FileInputStream(file)) ;
			this.sendBigData(in, client, needsplit, brokeresume, segmentSize, parallel, 
					file.length(), file.getName(), file.getAbsolutePath() 
					, task,log);
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			
			try {
				if(in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Block count for the current transfer, set by sendBigData before execute reads it.
	 */
	long segments = 0;
	private Connection con;
	/**
	 * Applies defaults, checks the size limit, finds or claims a schedule, and then dispatches.
	 * More than one block goes to execute; otherwise the whole stream is sent as one message
	 * through executeTask_.
	 */
	public void sendBigData(InputStream in,MQClient client,
 			boolean needsplit,boolean brokeresume, 
 			int segmentSize,boolean parallel,long totalsize,
 			String filename, 
 			String filepath,
 			JMSProperties task,Logger log) throws Exception {
		if(in == null)
			return;
		if(log == null)
			log = log_;
		if(this.log == null)
			this.log = log;
		// -1 selects the default block size of 1,048,576 bytes.
		if(segmentSize == -1)
		{
			segmentSize = 1024 * 1024;
		}
		// The limit is checked only when splitting was requested. A block size later adopted from
		// a stored schedule is not checked.
		if (needsplit&&segmentSize > MQClient.segmentSizeConfig ) {
			throw new MQServiceException("分割的块大小(" + segmentSize
					+ "byte)不能大于配置属性maxSegmentSize("
					+ MQClient.maxSegmentSize + "-"
					+ MQClient.segmentSizeConfig + "byte)的值！");
		}
		try
		{
			if(task != null)
			{
				// A stored schedule from the caller is claimed by id. If another request in this
				// JVM holds it, this one returns after clearing scheduleid, so finally does not
				// release the other request's claim. The stored block size overrides the argument,
				// and non-blank stored states are loaded, while needsplit and brokeresume stay as
				// passed.
				if(task instanceof MQHugeMessageSchedule)
				{
					MQHugeMessageSchedule t = (MQHugeMessageSchedule) task;
					this.scheduleid = t.getSchedule_id();
					boolean running = false;
					synchronized(executeLock)
					{
						if(executeContainer.get(scheduleid) == null)
							executeContainer.put(scheduleid, executeLock);
						else
							running = true;
					}
					
					if(running)
					{
						log.logBasic("SendBigData","任务[" + this.scheduleid + "]正在运行，忽略当前请求。");
						this.scheduleid = null;
						return ;
					}
					if(segmentSize != t.getSegment_size())
					{
						log.logBasic("SendBigData","历史任务中指定的块大小为："+t.getSegment_size()+",目前块大小为："+segmentSize+",系统将使用历史任务的块大小："+t.getSegment_size());
						segmentSize = t.getSegment_size();
					}
					
					if(t.getStates() != null && !t.getStates().trim().equals(""))
						states = t.getStates().toCharArray();
				}
				else
				{
					// Plain properties: an unfinished row for the same path, node and machine
					// switches the call to split-and-resume with the stored states and block size.
					// this.schedule is then set to the caller's task at the end of this branch.
					MQHugeMessageSchedule task_ = StatesManager.getSendScheduleByFilePath(filepath,
							client.getClient().getNodename(), machine_uuid);
					if (task_ != null) {
						if(!task_.getFinished().equals("1"))
						{
							schedule =  task_;
							this.scheduleid = task_.getSchedule_id();
							boolean running = false;
							synchronized(executeLock)
							{
								if(executeContainer.get(scheduleid) == null)
									executeContainer.put(scheduleid, executeLock);
								else
									running = true;
							}
							
							if(running)
							{
								log.logBasic("SendBigData","任务[" + this.scheduleid + "]正在运行，忽略当前请求。");
								this.scheduleid = null;
								return  ;
							}
							if(segmentSize != task_.getSegment_size())
							{
								log.logBasic("SendBigData","历史任务中指定的块大小为："+task_.getSegment_size()+",目前块大小为："+segmentSize+",系统将使用历史任务的块大小："+task_.getSegment_size());
								segmentSize = task_.getSegment_size();
							}
							needsplit = true;
							brokeresume = true;
							states = task_.getStates().toCharArray();
						}
					}
				}
				
				this.schedule =  task;
			}
			else
			{
				// No properties: the same lookup, but here this.schedule stays the stored row.
				MQHugeMessageSchedule task_ = StatesManager.getSendScheduleByFilePath(filepath,
						client.getClient().getNodename(), machine_uuid);
				if (task_ != null) {
					if(!task_.getFinished().equals("1"))
					{
						this.schedule = task_;
						this.scheduleid = task_.getSchedule_id();
						boolean running = false;
						synchronized(executeLock)
						{
							if(executeContainer.get(scheduleid) == null)
								executeContainer.put(scheduleid, executeLock);
							else
								running = true;
						}
						
						if(running)
						{
							log.logBasic("SendBigData","任务[" + this.scheduleid + "]正在运行，忽略当前请求。");
							this.scheduleid = null;
							return  ;
						}
						if(segmentSize != task_.getSegment_size())
						{
							log.logBasic("SendBigData","历史任务中指定的块大小为："+task_.getSegment_size()+",目前块大小为："+segmentSize+",系统将使用历史任务的块大小："+task_.getSegment_size());
							segmentSize = task_.getSegment_size();
						}
						needsplit = true;
						brokeresume = true;
						states = task_.getStates().toCharArray();
					}
				}
			}
			
			if (needsplit) {
				
				// A stream that fits in one block takes the single-message path even when
				// splitting was requested. For example, 900 KB with 1 MB blocks gives 1 segment.
				segments = getSegments(totalsize,segmentSize);
				if(segments > 1)
				{
					if(brokeresume)//使用已经存在的数据库任务，进行断点传输
					{
						this.brokerresumetransfer(client, parallel, segmentSize, totalsize, filename, filepath, in );
						
					}
					else
					{
						this.splittransfer(client, parallel, segmentSize, totalsize, filename, filepath, in);
						
					}
					return;
				}
				else
				{
					
					// The whole stream is one piece here, so both FILE_SIZE and SEGMENT_SIZE carry
					// totalsize.
					if(client.isinterupt() || client.isStop())
					{
						return ;
					}
					
					if (schedule == null)
						schedule = new JMSProperties();
					
					HeaderProperty p = new HeaderProperty();
					p.setPRO_NAME(MessageConstants.FILE_NAME);
					p.setPRO_TYPE("string");
					p.setVALUE_string(filename);
					schedule.addHeader(p);
					
					// This local id shadows the field, so the finally block still releases only an
					// id claimed above.
					String scheduleid = UUIDUtil.getUUIDAsString();
					p = new HeaderProperty();
					p.setPRO_NAME(MessageConstants.SCHEDULE_ID);
					p.setPRO_TYPE("string");
					p.setVALUE_string(scheduleid);
					schedule.addHeader(p);
					
					p = new HeaderProperty();
					p.setPRO_NAME(MessageConstants.FILE_SIZE);
					p.setPRO_TYPE("long");
					p.setVALUE_long(totalsize);
					schedule.addHeader(p);
					
					p = new HeaderProperty();
					p.setPRO_NAME(MessageConstants.SEGMENT_SIZE);
					p.setPRO_TYPE("long");
					p.setVALUE_long(totalsize);
					schedule.addHeader(p);
					
					// Existing broked and splited headers are reset to false; absent ones are not
					// added. The parallel header is added only when missing, so an existing value
					// is kept.
					p = schedule.getHeadProperty(MessageConstants.broked);
					if(p != null)
					{
						p.setVALUE_BOOLEAN(false);
					}
					
					p = schedule.getHeadProperty(MessageConstants.splited);
					if(p != null)
					{
						p.setVALUE_BOOLEAN(false);
					}
					
					
					p = schedule.getHeadProperty(MessageConstants.parallel);
					if(p == null)
					{
						p = new HeaderProperty();
						p.setPRO_NAME(MessageConstants.parallel);
						p.setPRO_TYPE("boolean");
						p.setVALUE_BOOLEAN(parallel);
						schedule.addHeader(p);
					}
					
	 				
					executeTask_(in, schedule, client, log, segmentSize,
							totalsize, filename, filepath, scheduleid);
					return;
				}
			} else {
				// Unsplit send: the same headers as the one-block case, without touching broked or
				// splited.
				if(client.isinterupt() || client.isStop())
				{
					return ;
				}
				
				if (schedule == null)
					schedule = new JMSProperties();
				
				HeaderProperty p = new HeaderProperty();
				p.setPRO_NAME(MessageConstants.FILE_NAME);
				p.setPRO_TYPE("string");
				p.setVALUE_string(filename);
				schedule.addHeader(p);
				
				String scheduleid = UUIDUtil.getUUIDAsString();
				p = new HeaderProperty();
				p.setPRO_NAME(MessageConstants.SCHEDULE_ID);
				p.setPRO_TYPE("string");
				p.setVALUE_string(scheduleid);
				schedule.addHeader(p);
				
				p = new HeaderProperty();
				p.setPRO_NAME(MessageConstants.FILE_SIZE);
				p.setPRO_TYPE("long");
				p.setVALUE_long(totalsize);
				schedule.addHeader(p);
				
				p = new HeaderProperty();
				p.setPRO_NAME(MessageConstants.SEGMENT_SIZE);
				p.setPRO_TYPE("long");
				p.setVALUE_long(totalsize);
				schedule.addHeader(p);
				
					
				p = schedule.getHeadProperty(MessageConstants.parallel);
				if(p == null)
				{
					p = new HeaderProperty();
					p.setPRO_NAME(MessageConstants.parallel);
					p.setPRO_TYPE("boolean");
					p.setVALUE_BOOLEAN(parallel);
					schedule.addHeader(p);
				}
				
 				
				executeTask_(in, schedule, client, log, segmentSize,
						totalsize, filename, filepath, scheduleid);
				return;
			}
		}	
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			
			try
			{
				// This releases the running-id entry so the schedule can run again. A request that
				// found its schedule running has cleared scheduleid and releases nothing.
				if(this.scheduleid != null)
				{
					synchronized(executeLock)
					{
						executeContainer.remove(this.scheduleid);
					}
				}
			}
			catch (Exception e) {
				 
				e.printStackTrace();
			}
			
			// in cannot be null here, because null returns before the try.
			try {
				in.close();
			} catch (Exception e) {
			 
				e.printStackTrace();
			}
		}
	}
	/**
	 * Routes the send through messageblockqueue so it runs on the shared pool, then blocks on get
	 * until it finishes. call delegates to the anonymous run. After a successful send, the
	 * finished schedule row is written, and a failure to write it is only logged. A send failure
	 * is wrapped in MQTransformException, which get's ExecutionException is unwrapped back into.
	 */
	private void executeTask_(final InputStream in, final JMSProperties schedule_,
			final MQClient client,final Logger log, final int segmentSize,
			final long totalsize, final String filename,
			final String filepath,final String scheduleid ) {
		FutureTask stask = new FutureTask(new Callable(){
			public void run() {						
				try {
					client.send(in, schedule_,log);
					try{
					initSingleTask(segmentSize, scheduleid, totalsize, schedule_, filename, filepath,client);
					}
					catch(Exception e)
					{
						log.logError("SendBigData","记录文件"+filepath+"发送完毕任务信息失败",e);
					}
				} 
				catch(Exception e)
				{
					log.logError("SendBigData",e);
					throw new MQTransformException(e);
				}
			}
			public Object call() throws Exception {
				run();
				return null;
			}});
		
		sendTask_(stask);
		try
		{
			stask.get();
		}
		catch(InterruptedException e)
		{
			throw new MQTransformException(e);
		}
		catch(ExecutionException e)
		{
			Throwable error = e.getCause();
			if(error == null)
				throw new MQTransformException(error);
			if(error instanceof MQTransformException)
				throw (MQTransformException)error;
			else
				throw new MQTransformException(error);
		}
		if(in != null){
			try{
				in.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		callback();
	}

	/**
	 * Only resume transfers persist failures, marking the block '2'. An error while persisting is
	 * logged and otherwise ignored.
	 */
	public void handleError(Exception e, SendTask task, boolean parallel,boolean isbroke) {
		if(!isbroke)
			return ;
		int position = (int)task.getPosition();
		try {
			persistentSendStates(states,position,'2',task.getScheduleID(), machine_uuid,con);
		} catch (Exception e1) {
			e1.printStackTrace();
			log.logError(this.getClass().getName(), e1.getMessage(),e1);
		}
		
	}
	/**
	 * Under the states monitor, sets one slot and writes the whole string back through the DAO,
	 * marking the schedule finished only when a '1' makes StatesManager.isSuccess true. For
	 * example, "1101" with block 2 succeeding becomes "1111". position -1 writes the states
	 * unchanged as finished.
	 */
	public  boolean  persistentSendStates(char[] states, int position, char handleflag, String schedule_id,String machineid,Connection con) throws MQServiceException {
		
		if(position != -1)
		{
			String finshed = "0";
			boolean ret = false;
			synchronized(states) {
				states[position] = handleflag;
				if(handleflag == '1')
				{
					ret = StatesManager.isSuccess(states);
					finshed = ret?"1":"0";
				}
				
				StatesManager.dao.updateSendstates(
						new String(states),finshed,
						schedule_id,machineid,con);
			}
			
			return ret;
		}
		else
		{
			StatesManager.dao.updateSendstates(
						new String(states),"1",
						schedule_id,machineid,con);
			return true;
		}
		
	}

	/**
	 * Resume transfers persist '1'. A first-attempt parallel success is counted here, while
	 * retries are counted by handleBroke. If persisting fails during a retry, the error propagates
	 * so runBroke fails. Otherwise the task is queued with setBroke to be resent and counted
	 * later.
	 */
	public void handleSuccess(SendTask task, boolean brokehandle,boolean parallel,boolean isbroke) throws Exception {
		int position = (int)task.getPosition();
		try {
			
			if(isbroke)
				persistentSendStates(states,position,'1',task.getScheduleID(), machine_uuid,con);
			
			if(parallel)
			{
				if(!brokehandle)
					receivetasks.incrementAndGet();
			}
		} catch (Exception e1) {
			if(brokehandle)
				throw e1;
			setBroke(task);
			log.logError(this.getClass().getName(), e1.getMessage(),e1);
		}
	}

	public int getReceiveTasks()
	{
		return this.receivetasks.intValue();
	}
	/**
	 * Sends one block. msg is kept after a failed send so runBroke resends the same message
	 * without converting again.
	 */
	public static class SendTask extends DelayThread
    {
        private Segment segment;
        private MQClient client;
        private SendBigData sender;
        private ThreadPoolExecutor executer;
        private Logger log ;
        private boolean parallel = false;
        private boolean isbroke = false;
        Message msg = null;
        public SendTask(Segment segment, MQClient client,
        		SendBigData sender, 
        		ThreadPoolExecutor executer,boolean parallel,boolean isbroke,Logger log)
        {
            this.segment = segment;
            this.client = client;
            this.sender = sender;
            this.executer = executer;
            this.parallel = parallel;
            this.isbroke = isbroke;
            this.log = log;
        }

		public String getScheduleID() {
			return segment.getScheduleID();
		}
		public long getPosition() {
			return segment.getPosition();
		
		}
		public String getFilePath() {
			return segment.getFile_path();
		}
        public MQClient getMQClient()
        {
            return client;
        }
        
        public ThreadPoolExecutor getExecuter() {
			return executer;
		}

		/**
		 * flag tracks progress. Success sets 3 and each catch sets 4 to 6 before finally runs, so
		 * finally counts the task only when an Error escapes during conversion, sending or
		 * handleSuccess. Caught failures are counted later by handleBroke.
		 */
		public void run()
        {
            // An interrupted client skips the block but counts it as received and terminated, so
            // execute's wait can finish.
            if (client.isinterupt())
            {
            	sender.receivetasks.incrementAndGet();
            	sender.terminatedtasks.incrementAndGet();
            	log.logBasic("SendTask","任务被终止");
                return;
            }
            int flag = -1;
            try
            {  
            	msg = SegmentMessageConverter.toMessage(segment,client.getJMSReceiverTemplate());
            	flag = 0;
            	this.client.send(msg);
            	
            	flag = 1;
            	
            	sender.handleSuccess(this,false,parallel,isbroke);
            	log.logDetailed("SendTask","完成任务[" + getScheduleID() + "]的第["+ (getPosition() + 1)+"]块消息的处理。");
            	flag = 3;
            	 msg = null;
             	segment = null;
            }
            catch(javax.jms.JMSException e)
            {
            	flag = 4;
            	sender.setBroke(this);
            	log.logError("SendTask","处理任务["+segment.getScheduleID()+"]的第["+(segment.getPosition()+1)+"]块消息失败，进入失败处理程序。",e);
            	sender.handleError(e,this,parallel,isbroke);
            	return;
            }
            catch(MessageConversionException e)
            {
            	flag = 5;
            	log.logError("SendTask","处理任务["+segment.getScheduleID()+"]的第["+(segment.getPosition()+1)+"]块消息失败，进入失败处理程序。",e);
            	
            	sender.setBroke(this);
            	sender.handleError(e,this,parallel,isbroke);
            	return;
            }
            catch (Exception e)
            {
            	flag = 6;
            	log.logError("SendTask","处理任务["+segment.getScheduleID()+"]的第["+(segment.getPosition()+1)+"]块消息失败，进入失败处理程序。",e);
            	
            	sender.setBroke(this);
            	sender.handleError(e,this,parallel,isbroke);
            	return;
            }
            finally
            {
            	if(flag == -1 || flag == 0 || flag == 1)
            	{
            		sender.receivetasks.incrementAndGet();
            	}
            }
        }

		public void setReject() {
			log.logBasic("SendBigData","Rejected send task occur,wait 10 ms any more.");
			sender.setReject(this);
		}

		/**
		 * A null client is treated as stopped.
		 */
		public boolean isStopORInterrupted() {
			return client == null || client.isinterupt() || client.isStop();
		}

		public int getRejectTimes() {
			return sender.getRejectTimes();
		}
		/**
		 * Same flag scheme as run. Caught exceptions set 4 to 6 and are rethrown for handleBroke
		 * to count, and success sets 3, so only an Error leads to counting in finally.
		 */
		public void runBroke() throws Exception {
			
				
			int flag = -1;
            try
            {
            		if(msg == null)
            			msg = SegmentMessageConverter.toMessage(segment,client.getJMSReceiverTemplate());
            		flag = 1;
					client.send(msg);
					flag = 2;
					
	                sender.handleSuccess(this,true,parallel,isbroke);
	                flag = 3;
	                msg = null;
	             	segment = null;
        	
            }
            catch(javax.jms.JMSException e)
            {
            	flag = 4;
            	throw e;
            }
            catch(MessageConversionException e)
            {
            	flag = 5;
            	throw e;
            }
            catch (Exception e)
            {
            	flag = 6;
            	throw e;
            }
            finally
            {
            	if(flag == -1 || flag == 1 || flag == 2)
            	{
	                sender.receivetasks.incrementAndGet();
            	}
            }
		}
		
    }
	/**
	 * Runs the wrapped task while holding lock. getLock first waits for run to set started, which
	 * happens after the lock is taken. Its lock-unlock pair then blocks until run's finally
	 * releases the lock, so getLock returns only after the task ends.
	 */
	public static class SingleSendTask extends DelayThread
    {
        private Runnable task;
        private final ReentrantLock lock = new ReentrantLock();
        private Object startedLock = new Object();
        private final Condition termination = lock.newCondition();
        boolean started = false;
        public SingleSendTask(Runnable task)
        {
            this.task = task;
        }
        
		public void setReject()
        {
        	
        	
            
        }
		public void run()
        {
			try
			{
	            final ReentrantLock mainLock = lock;
	            mainLock.lock();
	            started = true;
	            synchronized(startedLock)
	            {
	            	startedLock.notifyAll();
	            }
	            try
	            {
	                task.run();
	            }
	            finally
	            {
	            	termination.signalAll();
	                mainLock.unlock();
	                
	            }
			}
			finally
			{
				started = true;
			}
        }
		public void getLock()
        {
			if(!started)
			{
				synchronized(startedLock)
				{
					try
					{
						while(!started)
							startedLock.wait();
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			
					final ReentrantLock mainLock = lock;
					mainLock.lock();
					mainLock.unlock();
				
		            
		        
        }
         
    }
	

	/**
	 * Records that a reject happened and resets delaytimes. The task argument is not used.
	 */
	public void setReject(SendTask task) {
		this.hasrejects.set(true);
		delaytimes = 0;
		
			
		
	}
	/**
	 * The task is queued before broke is set, so a thread that sees broke true already finds the
	 * task in brokequeue.
	 */
	public void setBroke(SendTask task)
	{
		try
        {
        	if(task != null)
        		brokequeue.add(task);
    		broke.set(true);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	/**
	 * Passes wait failures to SendTask.setReject. Any other Runnable, such as the FutureTask from
	 * executeTask_, is ignored.
	 */
	public static class WaiterFailedHandler implements WaitFailHandler<Runnable>
	{

		public void failhandler(Runnable run) {
			if (run instanceof SendTask) {
				SendTask task = (SendTask) run;
				task.setReject();
			}

		}
		
	}
	public SendCallback getCallback() {
		return callback;
	}

	public void setCallback(SendCallback callback) {
		this.callback = callback;
	}
		
}
