/*
 * Exercises MQClient by hand. It covers sending a file or a string to a named node, registering
 * plain and transactional queue and topic listeners, and receiving large transfers. Each big-data
 * receiver pairs a FaultChecker and a DefaultMessageProcessor with a MonitorWorker, starts the
 * worker and sets the save-directory parameter on the processor. It then calls MQClient's static
 * receive method and terminates the worker if that call throws. InnerTestLog adapts a log4j Logger
 * to the frameworkset Logger those calls take, and main runs only testExecuteSingleTask.
 */
package com.meltano.mq;

import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.message.Segment;
import com.meltano.mq.transfer.receive.BaseWrapMessageListener;
import com.meltano.mq.transfer.receive.Checker;
import com.meltano.mq.transfer.receive.DefaultMessageProcessor;
import com.meltano.mq.transfer.receive.FaultChecker;
import com.meltano.mq.transfer.receive.MessageProcessor;
import com.meltano.mq.transfer.receive.MonitorWorker;

import java.beans.IntrospectionException;
import java.io.File;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;
import org.frameworkset.mq.JMSProperties;
import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.assemble.BeanAccembleHelper;

public class MQClientTest {
	private static final Logger log = Logger.getLogger(MQClientTest.class);
	/**
	 * Sends one file with splitting, resume and parallel sending all off, going through
	 * mqClientsendFile rather than calling send directly; segmentSize is still passed as 1024.
	 */
	public static void testUnparallelSendFile()
	{
		try {
			MQClient mqClient = ClientService.buildMQClient("node_");
			File message = new File("D:/ca/client/1249635135578_client.ts");
			boolean needsplit = false;
			boolean brokeresume = false;
			int segmentSize = 1024; 
			boolean parallel = false;
			JMSProperties task = new JMSProperties();
			task.addProperty("name_", "value_");
			// A null frameworkset Logger is handed straight on to send.
			org.frameworkset.log.Logger log = null;
			long start = System.currentTimeMillis();
			mqClientsendFile( mqClient,  message,  needsplit,  brokeresume,
			     segmentSize,parallel,task,  log);
			long end = System.currentTimeMillis();
			// Elapsed time is printed in whole seconds by integer division, so 2500 ms prints 2
			// and anything under 1000 ms prints 0.
			System.out.println("total time:"+ (end - start)/1000);
		} catch (MQServiceException e) {
			e.printStackTrace();
		} catch (JMSException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same as testUnparallelSendFile but with parallel set to true, node "node1" and a direct call
	 * to send.
	 */
	public static void testParallelSendFile()
	{
		try {
			MQClient mqClient = ClientService.buildMQClient("node1");
			File message = new File("D:/ca/client/1244019995109_broker.ks");
			boolean needsplit = false;
			boolean brokeresume = false;
			int segmentSize = 1024; 
			boolean parallel = true;
			JMSProperties task = new JMSProperties();
			task.addProperty("name_", "value_");
			org.frameworkset.log.Logger log = null;
			long start = System.currentTimeMillis();
			mqClient.send( message,  needsplit,  brokeresume,
			     segmentSize,parallel,task,  log);
			long end = System.currentTimeMillis();
			System.out.println("total time:"+ (end - start)/1000);
		} catch (MQServiceException e) {
			e.printStackTrace();
		} catch (JMSException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * The finally block stops the client whether send succeeded or threw. The null check covers
	 * buildMQClient failing before the client was assigned.
	 */
	public static void simpleSendString()
	{
		MQClient mqClient = null;
		try {
			mqClient = ClientService.buildMQClient("node1");
			mqClient.send( "我的消息来了！");
		} catch (MQServiceException e) {
			e.printStackTrace();
		} catch (JMSException e) {
			e.printStackTrace();
		}
		finally
		{
			if(mqClient != null)
				mqClient.stop();
		}
	}
	/**
	 * Pass-through to MQClient.send with the arguments in the same order; JMSException goes back
	 * to the caller.
	 */
	private static void mqClientsendFile(MQClient mqClient, File message,
			boolean needsplit, boolean brokeresume, int segmentSize,
			boolean parallel,JMSProperties task,org.frameworkset.log.Logger log) throws JMSException {
		mqClient.send( message,  needsplit,  brokeresume,
			     segmentSize,parallel,task, log);
	}
	/**
	 * Registers a listener whose onMessage ignores every message. The client is stopped only in
	 * the catch blocks, so on success it is not stopped here.
	 */
	public static void simpleReceive()
	{
		MQClient client = null;
		try {
			client = ClientService.buildMQClient("simplenode");
			  client.setMessageListener(new BaseWrapMessageListener()   
		        {   
		            public void onMessage(Message message)   
		            {   
		            	
		            }   
		        }); 
		} catch (MQServiceException e) {
			// client is still null when buildMQClient itself threw, hence the check before stop.
			if(client != null)
				client.stop();
			e.printStackTrace();
		} catch (JMSException e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		} catch (Exception e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		}
	}
	/**
	 * Transactional variant: the client comes from buildTransactionMQClient and the listener calls
	 * commit() for each message, only printing a JMSException from it.
	 */
	public static void simpletxReceive()
	{
		MQClient client = null;
		try {
			client = ClientService.buildTransactionMQClient("simplenode");
			client.setMessageListener(new BaseWrapMessageListener()   
	        {   
	            public void onMessage(Message message)   
	            {   
	            	try {
						commit();
					} catch (JMSException e) {
						e.printStackTrace();
					}
	            }   
	        }); 
		} catch (MQServiceException e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		} catch (JMSException e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		} catch (Exception e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		}
	}
	/**
	 * Subscribes to topic "me" on a client built for node "topicnode" with the extra argument
	 * "testid"; received messages are ignored.
	 */
	public static void simpleTopicReceive()
	{
		MQClient client = null;
		try {
			client = ClientService.buildMQClient("topicnode","testid");
			client.subscriberTopic("me",new BaseWrapMessageListener()   
	        {   
	            public void onMessage(Message message)   
	            {   
	            	
	            }   
	        }); 
		} catch (MQServiceException e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		} catch (JMSException e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		} catch (Exception e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		}
	}
	/**
	 * Transactional counterpart of simpleTopicReceive, built with buildTransactionMQClient.
	 */
	public static void simpletxTopicReceive()
	{
		MQClient client = null;
		try {
			client = ClientService.buildTransactionMQClient("topicnode","testid");
			client.subscriberTopic("me",new BaseWrapMessageListener()   
	        {   
	            public void onMessage(Message message)   
	            {   
	            	try {
						// The transactional subscriber commits each received message, as
						// simpletxReceive does.
						commit();
					} catch (JMSException e) {
						e.printStackTrace();
					}
	            }   
	        }); 
		} catch (MQServiceException e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		} catch (JMSException e) {
			if(client != null)
				client.stop();
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives large transfers from the two nodes "node_" and "node1", in parallel and without a
	 * transaction. The MonitorWorker gets the same checker and processor that receiveBigdata uses
	 * and is started before receiving begins. If receiveBigdata throws, the error is logged and
	 * the worker terminated; otherwise the worker is left running.
	 */
	public static void receive()
	{
		Checker checker = new FaultChecker();

		// Both overrides do nothing and return 0, so finishing and replying to a segment are
		// no-ops while the rest of DefaultMessageProcessor is inherited.
		MessageProcessor processor = new DefaultMessageProcessor() {

			/* (non-Javadoc)
			 * @see com.meltano.mq.transfer.receive.DefaultMessageProcessor#finishProcess(com.meltano.mq.transfer.message.Segment)
			 */
			@Override
			public int finishProcess(Segment segment) throws JMSException  {
				return 0;
			}

			/* (non-Javadoc)
			 * @see com.meltano.mq.transfer.receive.DefaultMessageProcessor#replyTo(com.meltano.mq.transfer.message.Segment, int, com.meltano.mq.MQClient)
			 */
			@Override
			public int replyTo(Segment segment, int processresult,
					MQClient mqclient) throws JMSException {
				return 0;
			}
			
			
		};
		InnerTestLog log = new InnerTestLog(MQClientTest.log);
		MonitorWorker worker = new MonitorWorker(checker, processor, log);
		// These go to setCheckInterval in the order start interval, maximum interval, increment,
		// that is 1000, 10000 and 1000.
		long timeInterval = 1000l;
		long incrementalChange = 1000l;
		long maxtimeInterval  = 10000l; 
		worker.setCheckInterval(timeInterval, maxtimeInterval, incrementalChange );
		worker.start();
		// A null selector is passed on unchanged to receiveBigdata.
		String selector = null;
		// The save directory is set after the worker has started but before receiveBigdata is
		// given this processor.
		processor.addStringParameter(MessageConstants.bigfile_dir_paramname, "d:/savedir");
		boolean parallel = true;
		boolean transaction = false;
		try {
			MQClient.receiveBigdata(parallel, 
			 processor, 
			 checker, 
			 transaction, 
			 selector, 
			 log, 
			 "node_", "node1");
		} catch (Exception e) {
			log.logError("", e);
			worker.terminate();
		}
		
	}
	
	/**
	 * Topic version of receive: it listens on the single node "topicnode" under subscriber name
	 * "mylo", parallel and without a transaction, with the same monitoring and failure handling.
	 */
	public static void receiveTopicBigdata()
	{
		Checker checker = new FaultChecker();

		MessageProcessor processor = new DefaultMessageProcessor() {

			/* (non-Javadoc)
			 * @see com.meltano.mq.transfer.receive.DefaultMessageProcessor#finishProcess(com.meltano.mq.transfer.message.Segment)
			 */
			@Override
			public int finishProcess(Segment segment) throws JMSException {
				return 0;
			}

			/* (non-Javadoc)
			 * @see com.meltano.mq.transfer.receive.DefaultMessageProcessor#replyTo(com.meltano.mq.transfer.message.Segment, int, com.meltano.mq.MQClient)
			 */
			@Override
			public int replyTo(Segment segment, int processresult,
					MQClient mqclient) throws JMSException {
				return 0;
			}
			
			
		};
		InnerTestLog log = new InnerTestLog(MQClientTest.log);
		MonitorWorker worker = new MonitorWorker(checker, processor, log);
		long timeInterval = 1000l;
		long incrementalChange = 1000l;
		long maxtimeInterval  = 10000l; 
		worker.setCheckInterval(timeInterval, maxtimeInterval, incrementalChange );
		worker.start();
		processor.addStringParameter(MessageConstants.bigfile_dir_paramname, "d:/savedir");
		boolean parallel = true;
		boolean transaction = false;
		String subscriberName = "mylo";
		String selector = null;
		try {
			MQClient.receiveTopicBigdata(parallel, 
			 processor, 
			 checker, 
			 transaction, 
			 subscriberName,
			 selector, 
			 log, 
			 "topicnode");
		} catch (Exception e) {
			log.logError("", e);
			worker.terminate();
		}
		
	}
	
    /**
     * Every single-string method, logError included, writes at log4j debug level. logError(String,
     * Throwable) also prints the stack trace first. The subject/line overloads, including the one
     * taking a Throwable, discard their input.
     */
    public static class InnerTestLog extends org.frameworkset.log.Logger
    {
    	/**
    	 * Default logger named after TestLog, kept only when the constructor is given null.
    	 */
    	Logger loger = Logger.getLogger(TestLog.class);
    	public InnerTestLog(Logger log)
    	{
    		if(log != null)
    			loger = log;
    	}
    	public void logBasic(String log)
    	{
    		loger.debug(log);
    	}
    	public void logDebug(String log)
    	{
    		loger.debug(log);
    	}
    	public void logDetailed(String log)
    	{
    		loger.debug(log);
    	}
    	public void logError(String log)
    	{
    		loger.debug(log);
    	}
    	public void logError(String log, Throwable e)
    	{
    		e.printStackTrace();
    		loger.debug(log);
    	}
    	public void logMinimal(String log)
    	{
    		loger.debug(log);
    	}
    	public void logRowlevel(String log)
    	{
    		loger.debug(log);
    	}
		public void logBasic(String subject, String line) {
			
		}
		public void logDebug(String subject, String line) {
			
		}
		public void logDetailed(String subject, String line) {
			
		}
		public void logError(String subject, String line) {
			
		}
		public void logError(String subject, String line, Throwable t) {
			
		}
		public void logMinimal(String subject, String line) {
			
		}
		public void logRowlevel(String subject, String line) {
			
		}
    }
    
    


	/**
	 * Sets bean properties on a new ActiveMQ connection factory from the "connection.params" map
	 * property by introspection. It reports success only when getSendTimeout() is 1234 afterwards,
	 * so it passes only if the injected values leave the send timeout at 1234.
	 */
	public static void testInjectProperties() {
ActiveMQConnectionFactory instance_ = new ActiveMQConnectionFactory();
		
		instance_.setBrokerURL("tcp://192.168.11.107:61615");
		
		instance_.setUserName("system");
		instance_.setPassword("<password>");

		try {
			BeanAccembleHelper.injectProperties(instance_,BaseSPIManager.getMapProperty("connection.params"));
			if(instance_.getSendTimeout() == 1234)
			{
				System.out.println("testInjectProperties() = true");
			}
			else
				System.out.println("fail~~~");
		} catch (IntrospectionException e) {
			// An IntrospectionException while setting properties is printed and the send-timeout
			// check is skipped.
			e.printStackTrace();
		}

	}
    public static void main(String[] args)
    {
    	testExecuteSingleTask();
    }
	/**
	 * Like receive, but with a transaction and bound to the single node "point102".
	 */
	public static void testExecuteSingleTask() {
		Checker checker = new FaultChecker();

		MessageProcessor processor = new DefaultMessageProcessor() {

			/* (non-Javadoc)
			 * @see com.meltano.mq.transfer.receive.DefaultMessageProcessor#finishProcess(com.meltano.mq.transfer.message.Segment)
			 */
			@Override
			public int finishProcess(Segment segment) throws JMSException {
				return 0;
			}

			/* (non-Javadoc)
			 * @see com.meltano.mq.transfer.receive.DefaultMessageProcessor#replyTo(com.meltano.mq.transfer.message.Segment, int, com.meltano.mq.MQClient)
			 */
			@Override
			public int replyTo(Segment segment, int processresult,
					MQClient mqclient) throws JMSException {
				return 0;
			}
			
			
		};
		InnerTestLog log = new InnerTestLog(MQClientTest.log);		
		/**
		 * 创建一个监控接收消息的监控对象
		 */
		/////////////////////////////////////////////begin//////////////////////////////////////
		MonitorWorker worker = new MonitorWorker(checker, processor, log);
		long timeInterval = 1000l;
		long incrementalChange = 1000l;
		long maxtimeInterval  = 10000l; 
		worker.setCheckInterval(timeInterval, maxtimeInterval, incrementalChange );
		worker.start();
		/////////////////////////////////////////////end//////////////////////////////////////
		//创建监控消息接收对象结束
		
		
		String selector = null;
		processor.addStringParameter(MessageConstants.bigfile_dir_paramname, "d:/savedir");
		boolean parallel = true;
		boolean transaction = true;
		try {
			MQClient.receiveBigdata(parallel, 
			 processor, 
			 checker, 
			 transaction, 
			 selector, 
			 log,  
			 "point102");
		} catch (Exception e) {
			log.logError("", e);
			worker.terminate();
		}
	}
   
}
