/*
 * Receives large-transfer messages from a JMS listener and hands their processing to a bounded
 * worker pool through a two-stage queue. For each message, the listener decides whether it is a
 * split segment or a single message. It runs the pre-check or the whole processing on its own
 * thread, commits or rolls back the session, and wraps the remaining work in a ReceiveTask or
 * ReceiveSingleTask. Those tasks go into the shared static messageblockqueue. One ReceiverWorker
 * thread, started when the class is first initialised, feeds them to the static executor. execute_
 * and executeSingleTask_ hold the steps those tasks run on pool threads (merge, cleanup, finish
 * and reply), chosen by the processor's result code.
 */
package com.meltano.mq.transfer.receive;

import com.meltano.mq.MQClient;
import com.meltano.mq.transfer.SegmentMessageConverter;
import com.meltano.mq.transfer.exception.MessageConversionException;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.message.Segment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;

import org.frameworkset.log.Logger;
import org.frameworkset.spi.ApplicationContext;
import org.frameworkset.spi.assemble.ProMap;
import org.frameworkset.thread.DelayThread;
import org.frameworkset.util.TimeUtil;

public class ReceiveBigdata {
	/**
	 * Shared pool for all receive tasks, built once in the static block below: from the
	 * transfer.receive.threadpool map when it is present and non-empty, otherwise from fixed
	 * defaults.
	 */
	static ThreadPoolExecutor executor = null; 
	static 
	{
		ProMap proMap = ApplicationContext.getApplicationContext().getMapProperty("transfer.receive.threadpool");
		if (proMap != null && proMap.size() != 0)
		{
			String timeUnit = proMap.getString("timeUnit","TimeUnit.SECONDS");
			// TimeUnit.SECONDS is passed to TimeUtil as the fallback for the configured unit name.
			TimeUnit timeUnit_ = TimeUtil.getTimeUnitByName(timeUnit,TimeUnit.SECONDS);
			// The pool queue holds half of transfer.send.message.block.size; the default 200 gives
			// 100 waiting tasks. Once those slots and all maximumPoolSize threads are busy,
			// CallerRunsPolicy makes the submitting ReceiverWorker run the task itself, and while
			// it does so messageblockqueue is not drained.
			executor =  new ThreadPoolExecutor( proMap.getInt("corePoolSize",5) , 
	                proMap.getInt("maximumPoolSize", 20),
	                proMap.getInt("keepAliveTime", 40), timeUnit_, new LinkedBlockingQueue(ApplicationContext.getApplicationContext().getIntProperty("transfer.send.message.block.size", 200) / 2) ,//CallerRunsPolicy 
	                new ThreadPoolExecutor.CallerRunsPolicy());
		}
		else
		{
			// Same shape with core 5, max 20 and a 40 second keep-alive, but the size default here
			// is 100, so the pool queue holds 50.
			executor =  new ThreadPoolExecutor(5 , 20,
	                 40, TimeUnit.SECONDS, new LinkedBlockingQueue(ApplicationContext.getApplicationContext().getIntProperty("transfer.send.message.block.size", 100) / 2) ,//CallerRunsPolicy 
	                new ThreadPoolExecutor.CallerRunsPolicy());
		}
		// Bounded hand-off between listener threads and the worker; its capacity (default 100) is
		// how many tasks can wait before receiveTask blocks the caller.
		messageblockqueue = new LinkedBlockingQueue(ApplicationContext.getApplicationContext().getIntProperty("transfer.receive.message.block.size", 100));
		// The single dispatcher starts as part of class initialisation, so it runs from the first
		// use of ReceiveBigdata on, and its loop has no exit.
		ReceiverWorker receive = new ReceiverWorker();
		receive.start();
	}
	/**
	 * Moves tasks one at a time from messageblockqueue into executor; listener threads only ever
	 * touch the queue, never the pool.
	 */
	static class ReceiverWorker extends Thread
	{
		
		public void run()
		{
			while(true)
			{
				Runnable message = null;
				// take blocks until a task arrives; an interrupt is printed and the take retried,
				// so this loop is only left with a task in hand.
				while(true)
				{
					try {
						message = messageblockqueue.take();
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(message != null)
					try
					{
						// If the pool throws on submit, the task is put back on messageblockqueue
						// for a later attempt rather than dropped.
						executor.execute(message);
					}
					catch(Exception e)
					{
						receiveTask(message);
					}
			}
		}
	}
	/**
	 * Runs on a pool thread for one split segment: merges it via process, then picks follow-up
	 * steps by the result code. A failure in process is logged and rethrown after the content is
	 * cleared, so no cleanup runs and ReceiveTask marks its checker interrupted.
	 */
	public static void execute_(MessageProcessor processor,Segment msg,Logger log,MQClient client) throws Exception
	{
		int result_process = MessageProcessor.process_unknown; 
		 try {
				result_process = processor.process(msg);
				
			} catch (Exception e) {
				log.logError(ReceiveBigdata.class.getName(),"execute_(MessageProcessor processor,Segment msg,Logger log,MQClient client)消息["+msg.getSegment_id()+"]合并失败", e);
				result_process = MessageProcessor.process_failed; 
				throw e;
			}
			finally
			{
				// The segment body is released whether process returned or threw, so afterProcess
				// and finishProcess see the segment without its content.
				msg.setContent(null);
			}
		 // 4 and 5 only need the cleanup step
		 if(result_process != MessageProcessor.process_success && result_process != MessageProcessor.process_was_finished)
		{
			// Last segment merged, so cleanup then finishing. Only a JMSException from
			// afterProcess is caught here; another exception type leaves the method before
			// finishProcess.
			if(result_process == MessageProcessor.process_success_finished)
			{
				try {
					log.logDetailed(ReceiveBigdata.class.getName(),"消息["+msg.getSegment_id()+"]合并完毕");
					result_process = processor.afterProcess(msg);
					log.logDetailed(ReceiveBigdata.class.getName(),"消息["+msg.getSegment_id()+"]清理完毕");
					
				} catch (JMSException e) {
					log.logError(ReceiveBigdata.class.getName(),"消息["+msg.getSegment_id()+"]清理失败", e);
					
				}
				try
				{
					// Runs even after a cleanup JMSException; its own failure is only logged.
					result_process = processor.finishProcess(msg);
					log.logDetailed(ReceiveBigdata.class.getName(),"任务["+msg.getScheduleID()+" from "+msg.getSEND_DESTINCTION()+"]处理完毕");
				}
				catch(Exception e)
				{
					log.logError(ReceiveBigdata.class.getName(),"任务["+msg.getScheduleID()+" from "+msg.getSEND_DESTINCTION()+"]处理完毕",e);
					
				}
			}
			else if(result_process != MessageProcessor.process_failed_finished)
			{
				// Reached by any code other than success, was_finished, success_finished and
				// failed_finished, and logged with its value; failed_finished passes silently.
				log.logError("ReceiveBigdata---------------------","任务["+msg.getScheduleID()+" from "+msg.getSEND_DESTINCTION()+"]回复处理失败",new Exception("result_process == "+result_process));
			}
		}
		 else 
		{
			 // Success or already finished: cleanup only, with every exception logged and
			 // swallowed.
			 try {
					log.logDetailed(ReceiveBigdata.class.getName(),"消息["+msg.getSegment_id()+"]合并完毕");
					processor.afterProcess(msg);
					log.logDetailed(ReceiveBigdata.class.getName(),"消息["+msg.getSegment_id()+"]清理完毕");
					
				} catch (Exception e) {
					log.logError(ReceiveBigdata.class.getName(),"消息["+msg.getSegment_id()+"]清理失败", e);
					
				}
		}
		
	}
	/**
	 * Follow-up for a non-split message whose processing already ran on the listener thread;
	 * result_process is the code from that run. Nothing is thrown out, since each step catches its
	 * own exception.
	 */
	public static void executeSingleTask_(MessageProcessor processor,Segment msg,Logger log,MQClient client,int result_process)
	{
			if(result_process == MessageProcessor.process_success_finished)
			{
				try
				{
					
					// finishProcess's return value replaces the passed code and is what the reply
					// reports; if it throws, the reply still goes out with the original
					// success_finished code.
					result_process = processor.finishProcess(msg);
					log.logDetailed(ReceiveBigdata.class.getName(),"消息["+msg.getScheduleID()+" from "+msg.getSEND_DESTINCTION()+"]完成处理完毕");
				}
				catch(Exception e)
				{
					log.logError(ReceiveBigdata.class.getName(),"消息["+msg.getScheduleID()+" from "+msg.getSEND_DESTINCTION()+"]完成处理完毕",e);
					
				}
				try
				{
					
					// A reply is sent only when the message named a reply destination.
					if(msg.getJMSReplyTo() != null)
					{
						processor.replyTo(msg,result_process,client);
						log.logDetailed(ReceiveBigdata.class.getName(),"消息["+msg.getScheduleID()+" from "+msg.getSEND_DESTINCTION()+"]回复处理完毕");
					}
				}
				catch(Exception e)
				{
					log.logError(ReceiveBigdata.class.getName(),"消息["+msg.getScheduleID()+" from "+msg.getSEND_DESTINCTION()+"]回复处理失败",e);
					
				}
			}
			else 
			{
				try
				{
					// For any code other than success_finished or failed_finished, nothing is
					// done.
					if(result_process == MessageProcessor.process_failed_finished)
					{
						if(msg.getJMSReplyTo() != null)
						{
							processor.replyTo(msg,result_process,client);
							log.logDetailed(ReceiveBigdata.class.getName(),"消息["+msg.getScheduleID()+" from "+msg.getSEND_DESTINCTION()+"]回复处理完毕");
						}
					}
				}
				catch(Exception e)
				{
					log.logError(ReceiveBigdata.class.getName(),"消息["+msg.getScheduleID()+" from "+msg.getSEND_DESTINCTION()+"]回复处理失败",e);
					
				}
			}
		
		
	}
	/**
	 * Wraps the segment in a ReceiveTask and queues it; the call returns once the task is in
	 * messageblockqueue, blocking while that queue is full.
	 */
	public static void execute(boolean parallel,
			MessageProcessor processor,Segment msg,
			Logger log,
			MQClient client,Checker checker) throws Exception
	{
		ReceiveTask task = new ReceiveTask(processor,msg,log,client,checker);
		receiveTask(task);
		
	}
	private static void receiveTask(Runnable task)
	{
		// put blocks while the queue is full; any exception, such as an interrupt during the wait,
		// is ignored and the put repeated until the task is accepted.
		while(true)
		try
		{
			messageblockqueue.put(task);
			break;
		}
		catch (Exception e) {}
	}
	public static void finishexecute(boolean parallel,
			MessageProcessor processor,
			Logger log)
	{
		
	}
	public static void executeSingleTask(boolean parallel,
			MessageProcessor processor,Segment msg,
			Logger log,
			MQClient client,int result_process) 
	{
		// The result code travels with the task so that executeSingleTask_ can branch on it later
		// on a pool thread.
		ReceiveSingleTask task = new ReceiveSingleTask(processor,msg,log,client,result_process);

		receiveTask(task);
		
	}
	private static LinkedBlockingQueue<Runnable> messageblockqueue;
	/**
	 * Pool job for one split segment. Reject counting is delegated to the processor, so every task
	 * built with the same processor shares one count.
	 */
	public static class ReceiveTask extends DelayThread
	{
		private MessageProcessor processor ; 
		private Segment msg ; 
		private Logger log ; 
		private MQClient client;
		private Checker checker;
		public ReceiveTask(final MessageProcessor processor,final Segment msg,
					final Logger log,
					final MQClient client,Checker checker)
		{
			this.processor = processor;
			this.msg = msg;
			this.log = log;
			this.client = client;
			this.checker = checker;
		}
		public void run()
		{
			
			try {
				
				execute_( processor, msg, log, client);
				
			} catch (Exception e) {
				e.printStackTrace();
				// On the listener path, this is the listener's own checker, so a failed merge
				// makes it roll back the messages that follow.
				checker.interrupted();
			}
		}
		public void setReject() {
			this.log.logBasic("ReceiveBigdata", "occur rejected receive task,wait 500 ms any more.");
			processor.setRejected();
			
		}
		@Override
		public boolean isStopORInterrupted() {
			
			// A task without a client counts as stopped, as does one whose client is interrupted
			// or stopped.
			return client == null || client.isinterupt() || client.isStop();
		}
		@Override
		public void increamentRejecttimes() {
			processor.increamentRejecttimes();
		}
		public int getRejectTimes() {
			return processor.getRejectTimes();
		}
	}
	/**
	 * Pool job for a non-split message; it carries the finished result code, not the processing
	 * itself.
	 */
	public static class ReceiveSingleTask extends DelayThread
	{
		private MessageProcessor processor ; 
		private Segment msg ; 
		private Logger log ; 
		private MQClient client;
		int result_process;
		public ReceiveSingleTask(final MessageProcessor processor,final Segment msg,
					final Logger log,
					final MQClient client,int result_process)
		{
			this.processor = processor;
			this.msg = msg;
			this.log = log;
			this.client = client;
			this.result_process = result_process;
		}
		public void run()
		{
			executeSingleTask_( processor, msg, log, client,result_process);
				
		}
		public void setReject() {
			this.log.logBasic("ReceiveBigdata", "occur rejected receive task,wait 500 ms any more.");
			processor.setRejected();
			
		}
		@Override
		public boolean isStopORInterrupted() {
			return client == null || client.isinterupt() || client.isStop();
		}
		@Override
		public void increamentRejecttimes() {
			processor.increamentRejecttimes();
		}
		public int getRejectTimes() {
			return processor.getRejectTimes();
		}
	}
	public static class ProcessException extends Exception
	{

		public ProcessException() {
		}

		public ProcessException(String message, Throwable cause) {
			super(message, cause);
		}

		public ProcessException(String message) {
			super(message);
		}

		public ProcessException(Throwable cause) {
			super(cause);
		}
		
	}
	/**
	 * JMS listener that accepts or refuses each message through the session's commit and rollback,
	 * then queues the remaining work.
	 */
	public static class ReceiveBigDataListener extends MQClient.WrapMessageListener
	{
		public ReceiveBigDataListener(MessageProcessor processor,
				Checker checker, Logger log) {
			super(processor, checker, log);
		}
		Thread mo = null;
		
		/**
		 * Set on each delivery before handling, so it records arrival even for messages later
		 * rolled back.
		 */
		private long lastReceiveTime = System.currentTimeMillis();
		
		@Override
		public void monitor() {
		}
		public void onMessage(Message msg) {
			try
			{
				lastReceiveTime = System.currentTimeMillis();
				handleMessage(msg);
			}
			catch(Throwable e)
			{
				throw e;
			}
		}
		private void handleMessage(Message msg)
		{
			// Once the checker is terminated or interrupted, each message is rolled back
			// unprocessed.
			if(checker.isTerminated())
			{
				try {
					rollback();
				} catch (JMSException e) {
					e.printStackTrace();
				}
				return;
			}
			if(checker.isInterrupted())
			{
				try {
					rollback();
				} catch (Exception e) {
					log.logError("ReceiveBigDataListener", "", e);
				}
				return  ;
			}
			
			checker.touch();
			
			
			boolean splited = false;
			Segment segment = null;
			try {
				// If the splited property cannot be read, the message is rolled back and the
				// checker is marked interrupted, which also refuses later messages.
				splited = msg.getBooleanProperty(MessageConstants.splited);
			} catch (JMSException e2) {
				try {
					rollback();
				} catch (JMSException e) {
				}
				checker.interrupted();
				log.logError("ReceiveBigDataListener", "arg0.getBooleanProperty(MessageConstants.splited):", e2);
				return  ;
			} catch (Exception e2) {
				try {
					rollback();
				} catch (JMSException e) {
				}
				log.logError("ReceiveBigDataListener", "arg0.getBooleanProperty(MessageConstants.splited):", e2);
				checker.interrupted();
				
				return  ;
			}
			if(splited)			
			{
			
				int result_before = MessageProcessor.process_unknown; 
			try{
				// The destination is the node name, with ~clientID appended when a client id is
				// set: node n1 and client c2 give n1~c2.
				segment = SegmentMessageConverter.fromMessage(msg);
				String clientid = processor.getStringParameter(MessageConstants.clientID);
				String  dest_name = this.client.getClient().getNodename();
				if(clientid != null && !clientid.equals(""))
				{
					 dest_name = dest_name + "~" +clientid;
					 
					 segment.setSEND_DESTINCTION(dest_name);
				}
				else
				{
					 segment.setSEND_DESTINCTION(dest_name);
				}
				// Only beforeProcess runs here to decide acceptance; process itself runs later in
				// execute_ on a pool thread.
				result_before = processor.beforeProcess(segment);
			}
			catch (JMSException e) {
				log.logError("ReceiveBigDataListener", "beforeProcess", e);
				try {
					rollback();
				} catch (JMSException e1) {
					e1.printStackTrace();
				}
				return  ;
			}
			catch (MessageConversionException e) {
				log.logError("ReceiveBigDataListener", "beforeProcess", e);
				try {
					rollback();
				} catch (JMSException e1) {
					e1.printStackTrace();
				}
				return  ;
			}
			catch (Exception e) {
				log.logError("ReceiveBigDataListener", "beforeProcess", e);
				try {
					rollback();
				} catch (JMSException e1) {
					e1.printStackTrace();
				}
				return  ;
			}
			if(result_before == MessageProcessor.process_success)
			{
				try {
					// Commit precedes queuing, so an accepted segment is acknowledged; if queuing
					// then throws, the checker is marked interrupted but the commit stands.
					commit();
				} catch (JMSException e) {
					log.logError("ReceiveBigDataListener", "client.commit()", e);
					checker.interrupted();
					return  ;
				}
				try {
				execute(isParallel(), processor,segment, log,client,checker);
				} catch (Exception e) {
					log.logError("ReceiveBigDataListener", "client.commit()", e);
					checker.interrupted();
					return  ;
						
				}
				}
			else if(result_before == MessageProcessor.process_failed)
			{
				log.logError("ReceiveBigDataListener", "handle message 失败：",new Exception("预处理结果值为： MessageProcessor.process_failed"));
				// A failed pre-check is neither committed nor rolled back; marking the checker
				// interrupted makes following messages roll back.
				checker.interrupted();
			}
			else if(result_before == MessageProcessor.process_was_finished)
			{
				// A segment already received is discarded.
				try {
					commit();
				} catch (JMSException e) {
					log.logError("ReceiveBigDataListener", "client.commit()", e);
				}
			}
			else
			{
			
				// Unrecognised pre-check codes are logged and rolled back.
				log.logError("ReceiveBigDataListener", "handle message 失败：",new Exception("预处理结果值为："+result_before));
				try {
					rollback();
				} catch (JMSException e) {
					log.logError("ReceiveBigDataListener", "rollback()", e);
				}
			}
			}
		else
			{
				try
				{
					segment = new Segment();
					segment.setMessage(msg);
					segment.setProperties(SegmentMessageConverter.getJMSProperties(msg));
					// Non-split messages are processed in full right here on the listener thread;
					// only finishing and the reply are queued.
					int result = processor.process(segment);
					if(result == MessageProcessor.process_success_finished)
					{
						commit();
						executeSingleTask(isParallel(), processor,segment, log, client, result);
						
					}
					else
					{
						// Any other result rolls the message back, yet the single task is still
						// queued, so a failed_finished result can still be replied to.
						rollback();
						executeSingleTask(isParallel(), processor,segment, log, client, result);
					}
					
				}
				catch(Exception e)
				{
					// An exception while building the segment, processing or committing ends in a
					// rollback, with nothing queued.
					log.logError("ReceiveBigDataListener", "", e);
					try {
						rollback();
					} catch (JMSException e1) {
						log.logError("ReceiveBigDataListener", "", e1);
					}
				}
			}
		
		
		
		}
		/**
		 * 获取 lastReceiveTime 的值
		 *
		 * @return lastReceiveTime lastReceiveTime
		 */
		public long getLastReceiveTime() {
			return lastReceiveTime;
		}
		/**
		 * 设置 lastReceiveTime 的值
		 *
		 * @param lastReceiveTime lastReceiveTime
		 */
		public void setLastReceiveTime(long lastReceiveTime) {
			this.lastReceiveTime = lastReceiveTime;
		}
		
	}
}
