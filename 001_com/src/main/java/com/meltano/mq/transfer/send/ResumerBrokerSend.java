/*
 * Re-sends one interrupted large-file transfer described by a stored schedule. run builds a client
 * for the task's destination and sends the file split into segments of the task's size, with
 * resume on and the task's parallel flag. It logs the whole seconds taken, and the finally block
 * stops the client whenever one was built. ResumerLogger maps the framework's Logger calls onto
 * log4j: basic, debug and detailed go to debug; minimal and row-level go to info; errors go to
 * error, with subject and message joined by a dash.
 */
package com.meltano.mq.transfer.send;

import com.meltano.mq.MQClient;
import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.MQHugeMessageSchedule;

import java.io.File;

import org.frameworkset.log.Logger;

/**
 * 
 * 大文件断点续传任务
 *
 */
public class ResumerBrokerSend implements Runnable {
	private Logger log = null;
	public static class ResumerLogger extends Logger{
		/**
		 * One log4j logger, named after this class, shared by every ResumerLogger instance.
		 */
		private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ResumerLogger.class);
		public void logBasic(String log) {
			logger.debug(log);
		}

		 
		public void logBasic(String subject, String log) {
			logger.debug(subject +"-" +log);
		}

		 
		public void logDebug(String log) {
			logger.debug(log);
		}

		 
		public void logDebug(String subject, String log) {
			logger.debug(subject +"-" +log);
		}

		public void logDetailed(String log) {
			logger.debug(log);
		}

		 
		public void logDetailed(String subject, String log) {
			logger.debug(subject +"-" +log);
		}

		 
		public void logError(String log) {
			logger.error(log);
		}

		 
		public void logError(String log, Throwable e) {
			logger.error(log,e);
		}

		 
		public void logError(String subject, String log) {
			logger.error(subject +"-" +log);
		}

		 
		public void logError(String subject, String log, Throwable e) {
			logger.error(subject +"-" +log,e);
		}

		 
		public void logMinimal(String log) {
			logger.info(log);
		}

		 
		public void logMinimal(String subject, String log) {
			logger.info(subject +"-" +log);
		}

		 
		public void logRowlevel(String log) {
			logger.info(log);
		}

		 
		public void logRowlevel(String subject, String log) {
			logger.info(subject +"-" +log);
		}
		
	}

	MQHugeMessageSchedule task = null;
	public ResumerBrokerSend(MQHugeMessageSchedule task,Logger log)
	{
		this.task = task;
		this.log = log;
	}
	@Override
	public void run() {
		try
		{
		MQClient client  = null;
		try {
			
			
				client = ClientService.buildMQClient(task.getDest_name());
				boolean needsplit = true;
				boolean brokeresume = true;
				int segmentSize =task.getSegment_size(); 
				// The stored flag is an int; only 1 means parallel, any other value sends
				// sequentially.
				boolean parallel = task.getUSEPARREL()==1;
				
				//未传入日志写入器时使用默认的ResumerLogger
				if(log == null)
					log = new ResumerLogger();
				long start = System.currentTimeMillis();
				// Splitting and resume are fixed on here whatever the task holds; only size,
				// parallel flag, path and destination come from it.
				client.send(new File(task.getFile_path()),needsplit,brokeresume,segmentSize,parallel,task ,log);
				long end = System.currentTimeMillis();
				// Integer division, so 1999 ms is logged as 1 second.
				log.logBasic(this.getClass().getName(),"断点续传文件["+task.getFile_path()+"]耗时:"+(end - start)/1000+"秒。");
			}
			catch(Exception e)
			{
				// log is checked again because buildMQClient can throw before the default logger
				// above is assigned.
				if(log == null)
					log = new ResumerLogger();
				log.logError(this.getClass().getName(),"断点续传文件["+task.getFile_path()+"]失败：",e);
			}
			finally
			{
				// client is still null if buildMQClient threw, and then nothing is stopped.
				if(client != null)
					client.stop();
			}
			
		}
		catch(Exception e)
		{
			// Catches only what escapes the handler above, such as an exception from
			// client.stop(), and prints it.
			e.printStackTrace();
		}
	}

}
