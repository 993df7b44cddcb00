/*
 * Manual entry points for the sending side. testSend sends one file unsplit, without resume, in
 * parallel mode through the testnode client, then prints the whole seconds taken.
 * testRestoreBrokerTask resumes this machine's unfinished tasks with the log4j-backed
 * ResumerLogger. testTransactionReceive attaches a listener that commits each message on a
 * transactional client, and main runs only testSend.
 */
package com.meltano.mq.transfer.send;

import com.meltano.mq.MQClient;
import com.meltano.mq.TestLog;
import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.recv.TestManualRecv;

import java.io.File;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;

public class TestTransfer {
	/**
	 * Registered under TestManualRecv's name, so its output is grouped with that class's log.
	 */
	private static final Logger log = Logger.getLogger(TestManualRecv.class);
	public static void testSend()
	{
		 MQClient client  = null;
			try {
				
				
					client = ClientService.buildMQClient("testnode");
					boolean needsplit = false;
					boolean brokeresume = false;
					// 1048576 bytes, passed even though needsplit is false.
					int segmentSize = 1024 * 1024; 
					boolean parallel = true;
					long start = System.currentTimeMillis();
					
					TestLog log = new TestLog();
					System.out.println();
					client.send(new File("d:/error.txt"),needsplit,brokeresume,segmentSize,parallel ,null,log );
					long end = System.currentTimeMillis();
					System.out.println("total time:"+(end - start)/1000); 
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(client != null)
						client.stop();
				}
	}
	public static void testReceive()
	{
			 
		
	}
	public static void testRestoreBrokerTask()
	{
		org.frameworkset.log.Logger log = new ResumerBrokerSend.ResumerLogger();
		ResumeBrokerScanner.resumeBroker(SendBigData.machine_uuid,log) ;
	}
	public static void testTransactionReceive()
	{
		MQClient client = null;
		try {
			client = ClientService.buildTransactionMQClient("bigfile",null);
			client.setMessageListener(new TestMessageListener());
		} catch (Exception e) {
			// The client is stopped only if it was built before the failure.
			if(client != null)
				client.stop();
			e.printStackTrace();
		}
	}
	public static void main(String[] args) {
		try
		{
			testSend();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Prints 6: the empty loop leaves i at the first value for which i < 6 fails.
	 */
	public static void test()
	{
		int i = 0;
		for(; i< 6;i ++)
		{
		}
		System.out.println(i);
	}
	public static class TestMessageListener extends MQClient.WrapMessageListener
	{
		
		@Override
		public void onMessage(Message arg0) {
			// Prints the inherited client field, then commits. If the commit fails, it rolls back,
			// printing any rollback error before the commit error.
			System.out.println(client);
			try {
				commit();
			} catch (JMSException e) {
				try
				{
					rollback();
				}
				catch(JMSException e1)
				{
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		  
			/**
			 * 用做请求发送过来后等待用户进行处理，如果超过一段时间后还未处理，则启动监控机制，等待用户处理完毕，
			 * 如果处理完毕，则返回，否则放到监控队列中，比如说定时对用户的业务流状态进行扫描，
			 * 比如如果使用的是数据库作为业务流状态记录、更新以及检索的工具，那么就可以定时对数据库中的某个表进行检索，
			 * 以检测是否处理完毕，如果完毕，就直接返回，否则等待下次检索
			 */
			@Override
			protected void monitor() {
				
			}
	}

}
