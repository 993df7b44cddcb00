/*
 * Sets up manual receive tests for large files sent in segments over a message broker. Each
 * receive entry point pairs a MessageProcessor with a FaultChecker and starts a MonitorWorker
 * before listeners begin delivering. If setup throws, it terminates that worker. The
 * three-argument-stream overload builds the clients itself, resumes interrupted receives through
 * processor.rereceiveBigdatas, then attaches a ReceiveBigDataListener to each client; the other
 * two hand listener setup to MQClient.receiveBigdata after setting the monitor check interval. The
 * nested listeners count messages, print elapsed time and commit or roll back, and TestProcessor
 * answers 0 from finishProcess and replyTo.
 */
package com.meltano.mq.transfer.recv;

import com.meltano.mq.MQClient;
import com.meltano.mq.TestLog;
import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.SegmentMessageConverter;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.message.Segment;
import com.meltano.mq.transfer.receive.Checker;
import com.meltano.mq.transfer.receive.DefaultMessageProcessor;
import com.meltano.mq.transfer.receive.FaultChecker;
import com.meltano.mq.transfer.receive.MessageProcessor;
import com.meltano.mq.transfer.receive.MonitorWorker;
import com.meltano.mq.transfer.receive.ReceiveBigdata;
import com.meltano.mq.transfer.send.SendBigData;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

public class TestManualRecv {
	private ActiveMQConnectionFactory factory ;
	private Session session ;
	private String uri = "failover://(tcp://localhost:61616)";
	private static final Logger log = Logger.getLogger(TestManualRecv.class);

	
	 static {
		// Runs once when the class loads, so standard error and standard output are redirected
		// before any method here prints. If a file can't be opened, the stack trace goes to
		// whichever stream is still in place and loading continues.
		try {
			System.setErr(new PrintStream("d:/error.txt"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}//将出错信息输出到文件
		try {
			System.setOut(new PrintStream("d:/out.txt"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}//将标准输出信息输出到文件
	 }
	
	
	 /**
	  * Receives on three business streams, each with its own client. The checker argument is
	  * reassigned to a new FaultChecker before the worker and listeners are built, so those share
	  * that new instance rather than the one passed in.
	  */
	 public static void receive(String[] dests,boolean parallel,MessageProcessor processor,
				Checker checker,org.frameworkset.log.Logger log){
			MonitorWorker worker = null;
			MQClient client = null;
			MQClient client2 = null;
			MQClient client3 = null;
			try {
				
				client = ClientService.buildMQClient("bigfile1");
				client2 = ClientService.buildMQClient("bigfile2");
				client3 = ClientService.buildMQClient("bigfile3");
				Map<String,MQClient> clients = new HashMap<String,MQClient>();
				clients.put("bigfile1", client);
				clients.put("bigfile2", client2);
				clients.put("bigfile3", client3);
				// All parameters are set before rereceiveBigdatas and before any listener is
				// attached, so both resumed and new segments see the same save directory, the
				// dot-joined business ids, this machine's uuid and the parallel flag.
				processor.addStringParameter(MessageConstants.bigfile_dir_paramname, "d:/savedir");
				processor.addStringParameter(MessageConstants.bussiness_id, "bigfile1.bigfile2.bigfile3");
				processor.addStringParameter(MessageConstants.machine_uuid, SendBigData.machine_uuid);
				processor.addBooleanParameter(MessageConstants.parallel, parallel);
				processor.setLog(log);//设置日志输出工具，调试是否正常工作使用
				//根据各业务流对应的客户端，扫描接收断点目录，检查断点文件，重新获取未成功传输的文件片段
				processor.rereceiveBigdatas(clients);
				
				//----------------启动监控工作线程
				checker = new FaultChecker();
				// The worker gets the same checker and processor instances as the three listeners
				// created below.
				worker = new MonitorWorker(checker ,processor,log);
				
				worker.start();
				//---定义各个队列对应的监听器包装对象，并设置到相应的队列中
				ReceiveBigdata.ReceiveBigDataListener listener = new  ReceiveBigdata.ReceiveBigDataListener(processor,checker ,log); 
				ReceiveBigdata.ReceiveBigDataListener listener2 = new  ReceiveBigdata.ReceiveBigDataListener(processor,checker,log ); 
				ReceiveBigdata.ReceiveBigDataListener listener3 = new  ReceiveBigdata.ReceiveBigDataListener(processor,checker,log ); 
				client.setMessageListener(listener);
				client2.setMessageListener(listener2);
				client3.setMessageListener(listener3);
			} catch (Exception e) {
				// Only the worker is terminated on failure; no client built before the exception
				// is stopped here.
				if(worker != null)
					worker.terminate();
				e.printStackTrace();
			}
				
		}
	 /**
	  * Receives the three streams through MQClient.receiveBigdata in parallel, transactional mode.
	  * The processor has only the save directory set, and the monitor is started before the call.
	  * If the call throws, the error is logged and the worker terminated.
	  */
	 public static void receive(){
			Checker checker  = new FaultChecker();
			MessageProcessor processor = new TestProcessor();
			TestLog log = new TestLog();
			processor.addStringParameter(MessageConstants.bigfile_dir_paramname, "d:/savedir");
			//----------------启动监控工作线程
			MonitorWorker worker = new MonitorWorker(checker ,processor,log);
			long timeInterval = 1000;
			long incrementalChange = 1000l;
			long maxtimeInterval =  10000l;		
			// The values go in the order start, maximum, increment (1000, 10000, 1000), which
			// differs from the order they are declared above.
			worker.setCheckInterval(timeInterval,maxtimeInterval,incrementalChange);
			worker.start();
			boolean parallel = true;
			boolean transaction = true;			
			
			try {
				MQClient.receiveBigdata(parallel,processor ,
						checker ,transaction,
						log,
						"bigfile1","bigfile2","bigfile3");

			} catch (Exception e) {
				log.logError("",e);		
				worker.terminate();

			}
	}
	 
	 /**
	  * Same flow as receive() but for the single stream testnode, without transactions, with a
	  * different save directory, and with start and end markers plus a printed stack trace on
	  * failure.
	  */
	 public static void receivePoint102(){
		 	Checker checker  = new FaultChecker();
			MessageProcessor processor = new TestProcessor();
			processor.addStringParameter(MessageConstants.bigfile_dir_paramname, "D:/test");
			TestLog log = new TestLog();
			//----------------启动监控工作线程
			 
			
			MonitorWorker worker = new MonitorWorker(checker ,processor,log);
			long timeInterval = 1000;
			long incrementalChange = 1000l;
			long maxtimeInterval =  10000l;		
			worker.setCheckInterval(timeInterval,maxtimeInterval,incrementalChange);
			worker.start();
			boolean parallel = true;
			boolean transaction = false;
			
			try {
				System.out.println("开始接收文件======");
				MQClient.receiveBigdata(parallel,processor ,
						checker ,transaction,
						log,
						"testnode");
				// Printed only when receiveBigdata returns without throwing.
				System.out.println("结束接收文件======");
			} catch (Exception e) {
				e.printStackTrace();
				log.logError("",e);				
				worker.terminate();
			}
	 }
	 
	 /**
	  * 自定义监听器
	  *
	  */
	 private class TestWrappedMessageListener extends MQClient.WrapMessageListener {
		public TestWrappedMessageListener(MessageProcessor processor, Checker checker, org.frameworkset.log.Logger log) {
			super(processor, checker, log);
		}		
		private long startIime = 0;
		private int count = 0;
		
		/**
		 * Stores the time of the first message, then after each message commits and prints the
		 * running count with milliseconds since that first message.
		 */
		public void onMessage(Message message) {
			System.out.println("recv");
			if(count == 0)
				startIime = System.currentTimeMillis();
			count ++;
 			try {
 				// Uses the enclosing instance's session field, so this non-static inner listener
 				// can only be created through a TestManualRecv object.
 				TestManualRecv.this.session.commit();
			} catch (JMSException e) {
				e.printStackTrace();
			}
 			System.out.println(count+":"+(System.currentTimeMillis() - startIime));
		}
		/**
		 * 用做请求发送过来后等待用户进行处理，如果超过一段时间后还未处理，则启动监控机制，等待用户处理完毕，
		 * 如果处理完毕，则返回，否则放到监控队列中，比如说定时对用户的业务流状态进行扫描，
		 * 比如如果使用的是数据库作为业务流状态记录、更新以及检索的工具，那么就可以定时对数据库中的某个表进行检索，
		 * 以检测是否处理完毕，如果完毕，就直接返回，否则等待下次检索
		 */		
		protected void monitor()
		{
		}
	 }
	 
	 
	 
	 public class TestMessageListener extends MQClient.WrapMessageListener
	 {
		public TestMessageListener(MessageProcessor processor, Checker checker, org.frameworkset.log.Logger log) {
			super(processor, checker, log);
		}		
		private long startIime = 0;
		private int count = 0;
		private SegmentMessageConverter converter = new SegmentMessageConverter();
		/**
		 * Counts each message and calls rollback() both on the normal path and after any
		 * exception; a failure in that second rollback is only printed.
		 */
		public void onMessage(Message message) {
			try {
				if(count == 0)
					startIime = System.currentTimeMillis();
				count ++;
				rollback();
				System.out.println(count+":"+(System.currentTimeMillis() - startIime));
			} 
			catch (Exception e) {
				try {
					rollback();
				} catch (JMSException e1) {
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
		protected void monitor()
		{
		}
	 }
	 
	/**
	 * Runs only the single-stream, non-transactional receive.
	 */
	public static void main(String ... args) throws Exception{
		receivePoint102();
	}
	
 
	 /**
	  * Everything but these two overrides comes from DefaultMessageProcessor; both return 0
	  * without touching the segment or the client.
	  */
	 public static class TestProcessor extends DefaultMessageProcessor
	 {	

		@Override
		public int finishProcess(Segment message) throws JMSException {
			return 0;
		}

		@Override
		public int replyTo(Segment message, int processresult, MQClient client)
				throws JMSException {
			return 0;
		}			 
		 
	 }
}
