/*
 * Exercises an MQ client through scenario methods that each build a client for a node name via
 * ClientService, then send text or a file, or register a listener that prints what arrives. The
 * paired test methods register the receiver first and then send on the same node. The transaction
 * scenarios send a message, consume it in a transacted listener that commits or rolls back, and
 * then attach a plain printing listener to the same node. The fields hold the node names, message
 * text and file paths that every scenario shares, and main runs only the rollback scenario.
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

import java.io.File;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.frameworkset.mq.JMSProperties;
import org.junit.After;
import org.junit.Before;

public class TLQClientTest
{
	/**
	 * log4j logger; receiveFile wraps it so the worker and the big-data receive share one log.
	 */
	private static final Logger log = Logger.getLogger(TLQClientTest.class);
	/**
	 * Node name used by every queue scenario, for both plain and transactional clients.
	 */
	private String simpleNodeName = "node1";
	private String simpleMessageText = "我的消息来了";
	private String sendFileName = "老爹.mp3";
	/**
	 * Joined directly to sendFileName, so it must end with a separator.
	 */
	private String sendFileDir = "D:/music/";
	/**
	 * Handed to the processor as the directory for reassembled files.
	 */
	private String recieveFileDir = "D:/tlqReciveFile/";
	private String topicNodeName = "topicnode";

	@Before
	public void setUp() throws Exception
	{

	}

	@After
	public void tearDown() throws Exception
	{
	}
	
	 /**
	  * Prints the methodName tag, then the text of a TextMessage. Other message types print only
	  * the tag. Being a non-static inner class, it needs an enclosing TLQClientTest instance.
	  */
	 class TLQBaseWrapMessageListener extends BaseWrapMessageListener{
		 private String methodName;
		 public TLQBaseWrapMessageListener(String methodName)
		 {
			this.methodName = methodName;
		 }
		public void onMessage(Message message) {
			// print rather than println keeps the tag on the same line as the text that follows.
			System.out.print(methodName +" method call back !");
			
			try {
				if (message instanceof TextMessage) {
					String recivedMessagText = ((TextMessage) message).getText();
					System.out.println("接收到消息："+recivedMessagText);
					System.out.println();
				}
				
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * The finally block stops the client whether the send succeeds or throws.
	 */
	private void simpleSendString(){
		MQClient mqClient = null;
		try {
			mqClient = ClientService.buildMQClient(simpleNodeName);			
			mqClient.send(simpleMessageText);
			System.out.println("[testSimpleSendString]发送消息成功："+simpleMessageText);
		} catch (MQServiceException e) {
			e.printStackTrace();
		} catch (JMSException e) {
			e.printStackTrace();
		}  finally {
			if (mqClient != null)
				mqClient.stop();
		}
	}
	
	/**
	 * The client is stopped only when setup throws. On success it stays running, so the listener
	 * keeps receiving after this method returns.
	 */
	private void simpleReceiveString(){
		MQClient client = null;
		try {
			client  = ClientService.buildMQClient(simpleNodeName);
			System.out.println("[simpleReceiveString]准备接收消息----------");
			client.setMessageListener(new TLQBaseWrapMessageListener("simpleReceiveString"));
		} catch (MQServiceException e) {
			if (client != null)
				client.stop();
			
			e.printStackTrace();
		} catch (JMSException e) {
			if (client != null)
				client.stop();
			e.printStackTrace();
		} catch (Exception e) {
			if (client != null)
				client.stop();
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Same flow as simpleSendString but on the topic node. The client is stopped only on failure,
	 * not after a successful send.
	 */
	public void simpleTopicSend(){
		 MQClient client = null;
        try {
        	client = ClientService.buildMQClient(topicNodeName);
        	client.send( simpleMessageText);
        	System.out.println("[simpleTopicSend]发送消息成功："+simpleMessageText);
        } catch (MQServiceException e) {
        	if (client != null)
    			client.stop();
			
			e.printStackTrace();
		} catch (JMSException e) {
			if (client != null)
    			client.stop();
			
			e.printStackTrace();
		} catch (Exception e) {
			if (client != null)
    			client.stop();
			e.printStackTrace();
		}
	}
	
	public void simpleTopicReceive(){
		MQClient client = null;
		try {
			client = ClientService.buildMQClient(topicNodeName,"testid");						
			// Subscribes under the name "me"; the client is left running so the callback can fire
			// later.
			client.subscriberTopic("me", new TLQBaseWrapMessageListener("simpleTopicReceive"));
		} 
		catch (MQServiceException e) {
			if (client != null)
    			client.stop();
			
			e.printStackTrace();
		} catch (JMSException e) {
			if (client != null)
    			client.stop();
			
			e.printStackTrace();
		} catch (Exception e) {
			if (client != null)
    			client.stop();
			e.printStackTrace();
		}
	}
	

	 
	 
	 /**
	  * Sends one file unsplit, without resume and not in parallel, with 1024 as the segment size
	  * and one custom property. It then prints the elapsed time in whole seconds.
	  */
	 public void testUnparallelSendFile()
		{
			try
			{
				MQClient mqClient = ClientService.buildMQClient(simpleNodeName);
				File message = new File(sendFileDir + sendFileName);
				boolean needsplit = false;
				boolean brokeresume = false;
				int segmentSize = 1024;
				boolean parallel = false;
				JMSProperties task = new JMSProperties();
				task.addProperty("name_", "value_");
				// This local shadows the static log field, and null is what send receives.
				org.frameworkset.log.Logger log = null;
				long start = System.currentTimeMillis();
				mqClientsendFile(mqClient, message, needsplit, brokeresume, segmentSize, parallel, task, log);
				long end = System.currentTimeMillis();
				// Integer division truncates, e.g. 2500 ms elapsed prints 2.
				System.out.println("total time:" + (end - start) / 1000);
			}
			catch (MQServiceException e)
			{
				e.printStackTrace();
			}
			catch (JMSException e)
			{
				e.printStackTrace();
			}
			
		}
		
		private void mqClientsendFile(MQClient mqClient, File message, boolean needsplit, boolean brokeresume, int segmentSize, boolean parallel, JMSProperties task,
				org.frameworkset.log.Logger log) throws JMSException
		{
			mqClient.send(message, needsplit, brokeresume, segmentSize, parallel, task, log);
		}
		//分片接收文件
		 public void receiveFile(){				
				Checker checker = new FaultChecker();				
				MessageProcessor processor = new DefaultMessageProcessor()
				{

					@Override
					public int finishProcess(Segment segment) throws JMSException
					{
						return 0;
					}

					@Override
					public int replyTo(Segment segment, int processresult, MQClient client) throws JMSException
					{
						return 0;
					}

				};
				MQClientTest.InnerTestLog log = new MQClientTest.InnerTestLog(TLQClientTest.log);
				
				
				MonitorWorker worker = new MonitorWorker(checker, processor, log);
				long timeInterval = 1 * 1000;
				long incrementalChange = 1 * 1000;
				long maxtimeInterval = 10 * 1000;
				// Arguments go in the order interval, max, increment: start at 1000 ms and cap at
				// 10000 ms, with 1000 ms as the increment.
				worker.setCheckInterval(timeInterval, maxtimeInterval, incrementalChange);
				worker.start();
				String selector = null;
				// Sets the target directory on the processor before the receive begins.
				processor.addStringParameter(MessageConstants.bigfile_dir_paramname, recieveFileDir);
				boolean parallel = false;
				boolean transaction = false;
				
				try
				{
					MQClient.receiveBigdata(parallel, processor, checker, transaction, selector, log, simpleNodeName);
				}
				catch (Exception e)
				{
				 log.logError("", e);
				 worker.terminate();
				}
				
				
			}

		/**
		 * needRollback is final so the anonymous listener can read it. commit and rollback come
		 * from BaseWrapMessageListener and act on the transactional client's session.
		 */
		public void transactionReceiveString(final boolean needRollback){
			MQClient client = null;
			try {
				client  = ClientService.buildTransactionMQClient(simpleNodeName);
				client.setMessageListener(new BaseWrapMessageListener(){
				
					public void onMessage(Message message) {
						try {
							if(needRollback){
								rollback();
								System.out.println(" transactionReceiveString is rollback!");
							}
							else{
								commit();
								System.out.println(" transactionReceiveString is commit!");
								
							}
						} catch (JMSException e) {
							e.printStackTrace();
						}
						
					}});
			} catch (MQServiceException e) {
				if (client != null)
					client.stop();
				
				e.printStackTrace();
			} catch (JMSException e) {
				if (client != null)
					client.stop();
				e.printStackTrace();
			} catch (Exception e) {
				if (client != null)
					client.stop();
				e.printStackTrace();
			}
		}
		
		/**
		 * The receiver is registered before the send, so the listener is attached when the message
		 * is published.
		 */
		public void testSimpleRecieveAndSendString(){
			simpleReceiveString();
			simpleSendString();
		}
		
		public void testSimpleTopicRecieveAndSendString(){
			 simpleTopicReceive();
			 simpleTopicSend();
		}
		
		/**
		 * receiveFile blocks inside receiveBigdata unless it throws, so the send runs only after
		 * it returns.
		 */
		public void testSimpleRecieveAndSendFile(){
			receiveFile();
			testUnparallelSendFile();
		}
	
	    /**
	     * Sends, commits the message in a transacted listener, then attaches a plain listener on
	     * the same node.
	     */
	    public void testTransactionReceiveStringCommit(){
	    	simpleSendString();
	    	transactionReceiveString(false);
			simpleReceiveString();
	    }
	    
	    /**
	     * Like the commit scenario, but the transacted listener rolls back each message it
	     * receives.
	     */
	    public void testTransactionReceiveStringRollback(){
	    	simpleSendString();
	    	transactionReceiveString(true);
			simpleReceiveString();
	    }
	    
	    public static void main(String args[])
	    {
	    	TLQClientTest clientTest = new TLQClientTest();
		clientTest.testTransactionReceiveStringRollback();
	    }
}
