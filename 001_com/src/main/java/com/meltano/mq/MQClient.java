/*
 * Wraps one JMS destination for sending, receiving and transaction control, and also writes
 * operation log rows to database tables. start() turns the settings of a BaseClientHelper into an
 * ActiveMQ connection factory and a JMSReceiveTemplate, and most instance methods then delegate to
 * that template. The started flag is shared by start, stop, rollback and assertStarted, so a
 * client must be started before it rolls back or closes anything. Large payloads go out through
 * SendBigData. On the receive side, the static receivedata builds one client per destination
 * through ClientService, lets the processor re-receive earlier data, and then attaches a
 * ReceiveBigDataListener to each client.
 */
package com.meltano.mq;

import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.receive.Checker;
import com.meltano.mq.transfer.receive.MessageProcessor;
import com.meltano.mq.transfer.receive.ReceiveBigdata;
import com.meltano.mq.transfer.send.SendBigData;
import com.meltano.mq.transfer.send.SendCallback;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.activemq.web.BaseClientHelper;
import org.apache.activemq.web.JMXBrokerFacade;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.frameworkset.log.Logger;
import org.frameworkset.mq.JMSMessageListener;
import org.frameworkset.mq.JMSProperties;
import org.frameworkset.mq.JMSReceiveTemplate;
import org.frameworkset.spi.BaseSPIManager;

public class MQClient {
	private static final Log LOG = LogFactory.getLog(MQClient.class);
	
	/**
	 * Read from configuration with "1m" as the default; the text form is turned into a number on
	 * the next line.
	 */
	public static final String maxSegmentSize =  BaseSPIManager.getProperty("maxSegmentSize", "1m");
	/**
	 * MQUtil.maxFileLengthChange converts the text setting into a numeric length, which is then
	 * narrowed to int.
	 */
	public static final int segmentSizeConfig = (int)org.frameworkset.mq.MQUtil.maxFileLengthChange(maxSegmentSize);
	
	/**
	 * Only interupt() assigns this flag, always to true; nothing in this class sets it back to
	 * false.
	 */
	private boolean interupt = false;
	
	public boolean isinterupt()
	{
		return this.interupt;
	}
	
	/**
	 * 订阅监听消息
	 * @param subscriberName
	 * @param selector  消息过滤条件
	 * @throws JMSException
	 */
	public void subscribeTopicWithSelector(String subscriberName,String selector,MessageListener listener) throws JMSException
	{
		 // connection stays null until start() succeeds, so calling this earlier throws a
		 // NullPointerException.
		 this.connection.subscribeTopicWithSelector( subscriberName, selector, listener);
	}
	
	public void interupt()
	{
		this.interupt = true;
	}
	private JMSReceiveTemplate connection = null;
	private boolean started = false;
	private BaseClientHelper client;
	private ConnectionFactory factory;
	

	
	/**
	 * Reuses the stored helper. start returns at once while started is still true, so a new
	 * template is only built after stop() has cleared the flag.
	 */
	public void restart() throws JMSException
	{
		this.start( this.client);
	}
	
	/**
	 * Synchronized so that two concurrent callers cannot both pass the started check and build two
	 * templates. A null argument keeps the helper stored earlier.
	 */
	public synchronized void start(BaseClientHelper client) throws JMSException {
		if (started)
			return;
		if (client != null)
			this.client = client;
		try {
			try {
				factory = JMXBrokerFacade.getConnectionFactory(this.client);
				connection = new JMSReceiveTemplate(factory, this.client.usetransaction(), this.client.getDestinationType(), this.client.getDestination(),
						this.client.isPersistent(), this.client.getPriority(), this.client.getTimeToLive(), this.client.getClientID());

				// Both branches, router type included, end with started set to true just below.
				if (this.client.getDestinationType() == BaseClientHelper.TYPE_ROUTER) {
				} else {

					started = true;
				}

				started = true;
			} catch (JMSException e) {				
				// A template that was built before the failure is stopped so it is not left half
				// open. Any other exception is turned into a JMSException that carries only the
				// message text.
				if (connection != null)
					connection.stop();
				throw e;
			} catch (Exception e) {				
				if (connection != null)
					connection.stop();
				throw new JMSException(e.getMessage());
			}
		} catch (Throwable e) {
			// The inner block can only throw a JMSException or an unchecked exception, so Java's
			// precise rethrow lets this Throwable pass under the declared JMSException.
			throw e;
		}
	}



	public boolean isStop() {
		return !started;
	}

	public boolean usetransaction()
	{
		return this.client.usetransaction();
	}
	public void stop() {
		// Router destinations only clear the flag here: no rollback, and the template is not
		// stopped.
		if (this.client.getDestinationType() == BaseClientHelper.TYPE_ROUTER) {
			this.started = false;
			return;
		}
		try{
			// Each cleanup step catches its own exception, so a failed rollback does not prevent
			// the later steps; connection.stop() itself is not guarded.
			rollback();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try {
			closeDestinations();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (connection != null)
			connection.stop();
		this.started = false;
	}

	/**
	 * Its only effect is to print a stack trace when the client has not been started.
	 */
	private void closeDestinations() {
		try {
			assertStarted();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void assertStarted() throws JMSException {
		if (!started)
			throw new JMSException("MQClient has not been started.");
	}

	/**
	 * Reads the whole stream into memory in 1 KB chunks. A null stream gives null, not an empty
	 * array. The finally block closes the caller's stream whether the read succeeds or fails, and
	 * errors are rethrown after that cleanup.
	 */
	public static byte[] readTxtFileByte(InputStream stFileInputStream) throws Exception {
		ByteArrayOutputStream out = null;
		try {
			if (stFileInputStream == null) {
				System.out.println("File is not exist! ");
				return null;
			}
			out = new ByteArrayOutputStream();
			int arraySize = 1024;
			byte[] buffer = new byte[arraySize];
			int bytesRead;
			while ((bytesRead = stFileInputStream.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			out.flush();
			return out.toByteArray();
		} 
		catch(Exception e)
		{
			throw e;
		}finally {
			if (stFileInputStream != null) {
				try {
					stFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Appends the stream to the message in 1 KB chunks and closes the stream. The result is true
	 * only if at least one chunk was written, so an empty stream, a null stream and a read error
	 * all return false; errors are printed instead of thrown.
	 */
	public static boolean readTxtFileByte(BytesMessage msg,
			InputStream stFileInputStream) {
		try {
			if (stFileInputStream == null) {
				System.out.println("File is not exist! ");
				return false;
			}
			int arraySize = 1024;// 1k
			byte[] buffer = new byte[arraySize];
			int bytesRead;
			boolean writed = false;
			while ((bytesRead = stFileInputStream.read(buffer)) != -1) {
				msg.writeBytes(buffer, 0, bytesRead);
				if(!writed)
					writed = true;
			}
			return writed;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stFileInputStream != null) {
				try {
					stFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Gives readable names for the type constants, used in error messages; any other value maps to
	 * TYPE_UNKNOWN.
	 */
	public static String getTypeDesc(int type) {
		switch (type) {
		case BaseClientHelper.TYPE_QUEUE:
			return "TYPE_QUEUE";

		case BaseClientHelper.TYPE_TOPIC:
			return "TYPE_TOPIC";

		case BaseClientHelper.TYPE_ROUTER:
			return "TYPE_ROUTER";

		default:
			return "TYPE_UNKNOWN";
		}
	}

	/**
	 * Returns quietly when the client is not started, which lets stop() call it without checking
	 * first.
	 */
	public void rollback() throws JMSException {
		try {
			assertStarted();
		} catch (Exception e) {
			return;
		}
		connection.rollback();
	}



	/**
	 * 按照指定规则存放日志
	 * 
	 * @param operUser
	 *            操作用户
	 * @param operContent
	 *            操作内容
	 * @param machinedID
	 *            IP
	 * @param operModle
	 *            模块
	 */

	public String log(String operUser, String operContent, String machinedID, String operModle) throws Exception {
		// The shorter form fixes operOrg to "1", remark1 to "" and operType to 1. Note the
		// reordering: machinedID becomes visitorial and operContent becomes the content column.
		return log(operUser, "1", operModle, machinedID, operContent, "", 1);
	}

	/**
	 * 自定义日志
	 * 
	 * @param operUser
	 *            操作用户的姓名
	 * @param operOrg
	 *            操作用户所在的部门
	 * @param logModule
	 *            日志模块
	 * @param visitorial
	 *            模块所在机器名
	 * @param operContent
	 *            日志内容
	 * @param remark1
	 *            备注
	 * @param operType
	 *            日志类型
	 * @return 返回生成的日志ID
	 */
	public String log(String operUser, String operOrg, String logModule, String visitorial, String operContent,
			String remark1, int operType) throws Exception {

		// A blank module is rejected before any database work. enabledlog registers unknown
		// modules, so the second check fails only when its query raises an SQLException.
		if (logModule == null || logModule.trim().equals("")) {
			throw new Exception("\u4e0d\u662f\u4e00\u4e2a\u5408\u6cd5\u7684\u65e5\u5fd7\uff01logModule\u5c5e\u6027\u4e0d\u80fd\u4e3a\u7a7a\u3002");
		}

		logModule = logModule.trim();

		if (!this.enabledlog(logModule)) {
			throw new Exception("\u65b0\u589e\u6a21\u5757\u5f02\u5e38\uff01");
		}

		PreparedDBUtil preparedDBUtil = new PreparedDBUtil();
		StringBuffer sql = new StringBuffer();
		// The statement uses SYSDATE for the time and, through getSeqNextvar, an Oracle-style
		// sequence read from DUAL.
		sql.append(" INSERT INTO TD_SM_LOG(LOG_ID,LOG_OPERUSER,OP_ORGID,OPER_MODULE,").append(
				" LOG_VISITORIAL,LOG_OPERTIME,LOG_CONTENT,REMARK1,OPER_TYPE)").append(
				" VALUES(?,?,?,?,?,SYSDATE,?,?,?)");
		try {
			// Any failure here is printed and logged, the prepared state is reset, and the method
			// returns null instead of throwing, so callers must check for null.
			String logId = getSeqNextvar("SEQ_LOG");
			preparedDBUtil.preparedInsert(sql.toString());
			preparedDBUtil.setString(1, logId);
			// Null text arguments are stored as empty strings so that each bound column gets a
			// value.
			preparedDBUtil.setString(2, (operUser == null ? "" : operUser));
			preparedDBUtil.setString(3, (operOrg == null ? "" : operOrg));
			preparedDBUtil.setString(4, (logModule == null ? "" : logModule));
			preparedDBUtil.setString(5, (visitorial == null ? "" : visitorial));
			preparedDBUtil.setString(6, (operContent == null ? "" : operContent));
			preparedDBUtil.setString(7, (remark1 == null ? "" : remark1));
			preparedDBUtil.setInt(8, operType);
			preparedDBUtil.executePrepared();
			return logId;
		} catch (Exception e1) {

			e1.printStackTrace();
			LOG.error(e1);
			preparedDBUtil.resetPrepare();
		}

		return null;
	}

	/**
	 * Returns true when the module row already exists and also when a row with status 0 has just
	 * been inserted for it. The status column is never read, so every non-blank name passes unless
	 * the database call raises an SQLException.
	 */
	public boolean enabledlog(String logmodule) {

		if (logmodule == null || logmodule.trim().length() == 0)
			return false;
		String temp = logmodule.trim();
		String sql = "select * from td_sm_logmodule where logmodule=?";
		PreparedDBUtil dbUtil = new PreparedDBUtil();
		try {
			dbUtil.preparedSelect(sql);
			dbUtil.setString(1, temp);
			dbUtil.executePrepared();
			if (dbUtil.size() <= 0) {
				// The new row's id comes from PreparedDBUtil's string key generator for
				// td_sm_logmodule, not from a sequence.
				String id = PreparedDBUtil.getNextStringPrimaryKey("td_sm_logmodule");
				sql = "insert into td_sm_logmodule(logmodule,status,id) values(?,0,?)";
				PreparedDBUtil insertUtil = new PreparedDBUtil();
				insertUtil.preparedInsert(sql);
				insertUtil.setString(1, temp);
				insertUtil.setString(2, id);
				insertUtil.executePrepared();
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * seqName is written directly into the SQL text, so it must be a sequence identifier. For
	 * example, "SEQ_LOG" gives " SELECT SEQ_LOG.NEXTVAL FROM DUAL". The first column of the first
	 * row comes back as a string, or null after any error.
	 */
	public String getSeqNextvar(String seqName) {
		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append(seqName).append(".NEXTVAL").append(" FROM DUAL");

		DBUtil dbUtil = new DBUtil();
		try
		{
			dbUtil.executeSelect(sql.toString());
			return dbUtil.getString(0, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			sql = null;
			dbUtil = null;
		}
		return null;
		
	}
	public BaseClientHelper getClient() {
		return client;
	}
	/**
	 * Base for listeners bound to one MQClient. The full constructor passes the log to the
	 * processor and the checker, which therefore must not be null. It also reads parallel from the
	 * processor's parameters, which receivedata sets before it creates any listener.
	 */
	public abstract static class WrapMessageListener extends JMSMessageListener
	{
		protected MQClient client ;
		protected Logger log;
		protected boolean parallel = false;
		protected MessageProcessor processor ;
		protected Checker		checker;
		public WrapMessageListener(MessageProcessor processor,Checker checker,Logger log)
		{
			this.processor = processor;
			processor.setLog(log);
			this.checker = checker;
			this.checker.setLog(log);
			this.log = log;
			this.parallel = processor.getBooleanParameter(MessageConstants.parallel) ;
		}
		public WrapMessageListener()
		{
			
		}
		public boolean isParallel()
		{
			return parallel;
		}
		protected MQClient getClient() {
			return client;
		}
		/**
		 * The client is stored before the checker registers it and this listener, and before
		 * monitor() runs, so both of those steps see the new client.
		 */
		protected void setClient(MQClient client) {
			this.client = client;
			if(this.checker != null)
			{
				this.checker.addClient(this.client);
				this.checker.addClientListener(this.client,this);
			}
			this.monitor();
		}
		
		protected void setMessageProcessor(MessageProcessor processor)
		{
			this.processor = processor;
		}
		
		protected abstract void monitor();
	};
	

	

	public void send(InputStream message, boolean needsplit,boolean brokeresume,int segmentSize,boolean parallel,long totalsize,String filename,String filepath, Logger log) throws JMSException
	{
		send(message,  needsplit, brokeresume, segmentSize, parallel, totalsize, filename, filepath, null, log);
		
	}
	
	/**
	 * Sending is refused for router destinations. Errors are printed and then rethrown, and
	 * non-JMS exceptions become JMSExceptions that carry only the message text.
	 */
	public void send(InputStream message, boolean needsplit,boolean brokeresume,int segmentSize,boolean parallel,long totalsize,String filename,String filepath,JMSProperties task,Logger log) throws JMSException
	{
		if (client.getDestinationType() == BaseClientHelper.TYPE_ROUTER) {
			throw new JMSException("\u5bf9\u4e0d\u8d77,\u4e0d\u80fd\u5bf9\u8def\u7531\u8282\u70b9\u53d1\u9001\u6d88\u606f.type" + "=" + getTypeDesc(client.getDestinationType()));
		}
		SendBigData send = new SendBigData();
		try {
			send.sendBigData(message,  this,  needsplit,brokeresume, segmentSize,parallel,totalsize,filename,filepath,task, log);
		} catch (JMSException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JMSException( e.getMessage());
		}
	}
	
	
	/**
	 * 
	 * @param message
	 * @param log
	 * @throws JMSException
	 */
	public void send(File message,boolean needsplit,boolean brokeresume,int segmentSize,boolean parallel,Logger log) throws JMSException
	{
		send( message,  needsplit, brokeresume, segmentSize, parallel, null, log);
	}
	/**
	 * 
	 * @param message
	 * @param log
	 * @throws JMSException
	 * @param task
	 */
	public void send(File message,boolean needsplit,boolean brokeresume,int segmentSize, boolean parallel 
			,JMSProperties task,Logger log
			) throws JMSException
	{
		send( message,  needsplit, brokeresume, segmentSize, parallel, task, log, (SendCallback)null);
	}
	/**
	 * The callback is set on the sender before sendBigData runs. Unlike the stream variant, this
	 * one rethrows without printing.
	 */
	public void send(File message,boolean needsplit,boolean brokeresume,int segmentSize, boolean parallel 
			,JMSProperties task,Logger log, SendCallback callback
			) throws JMSException
	{
		if (client.getDestinationType() == BaseClientHelper.TYPE_ROUTER) {
			throw new JMSException("\u5bf9\u4e0d\u8d77,\u4e0d\u80fd\u5bf9\u8def\u7531\u8282\u70b9\u53d1\u9001\u6d88\u606f.type" + "=" + getTypeDesc(client.getDestinationType()));
		}
		SendBigData send = new SendBigData();
		try {
			send.setCallback(  callback);
			send.sendBigData(message,  this,  needsplit,brokeresume, segmentSize,parallel,task, log);
		} catch (JMSException e) {
			throw e;
		} catch (Exception e) {
			throw new JMSException( e.getMessage());
		}
	}
	
	


	/**
	 * 接收大数据
	 * @param parallel 接收处理方式：true -- 并行 false -- 串行
	 * @param processor 接收消息处理
	 * @param checker 接收消息检测、纠错、修复
	 * @param transaction 是否采用事务
	 * @param log 日志容器
	 */
	public static void receiveBigdata(boolean parallel,MessageProcessor processor,Checker checker,boolean transaction,Logger log,String... dests) throws Exception
	{
		receiveBigdata(parallel,processor,checker,transaction,null,log,dests);
		
	}
	public static void receiveBigdata(boolean parallel,MessageProcessor processor,Checker checker,boolean transaction,String selector,Logger log,String... dests) throws Exception
	{
		receivedata(parallel, processor, checker, transaction, null, selector, log,  dests);
	}
	
	public static void receiveTopicBigdata(boolean parallel,MessageProcessor processor,Checker checker,boolean transaction,String subscriberName,Logger log,String... dests) throws Exception
	{
		receiveTopicBigdata(parallel, processor, checker, transaction,subscriberName, null, log, dests);
	}

	
	/**
	 * Every listener shares one processor, so its parameters are set once for all destinations.
	 * The business id joins the destinations with dots and adds the subscriber name. For example,
	 * dests "a","b" with subscriber "s" give "a.b.s", and without a subscriber they give "a.b.".
	 */
	private static void receivedata(boolean parallel,MessageProcessor processor,Checker checker,boolean transacted,String subscriberName,String selector,Logger log,String... dests) throws Exception
	{
		if(processor == null || checker == null || log == null)
			throw new JMSException("processor ==  " + processor + ",checker ==  " + checker + ",log ==  " + log);
		MQClient client = null;
		Iterator<MQClient> values = null;
		Map<String,MQClient> clients = new HashMap<String,MQClient >();
		try
		{
			ReceiveBigdata.ReceiveBigDataListener listener = null;
			String bussinessid = "";
			for(String dest:dests)
			{
				bussinessid += dest + ".";
			}
			if(subscriberName != null && !subscriberName.equals(""))
				bussinessid += subscriberName;
			processor.addStringParameter(MessageConstants.bussiness_id, bussinessid);
			processor.addStringParameter(MessageConstants.clientID, subscriberName);
			processor.addStringParameter(MessageConstants.machine_uuid, SendBigData.machine_uuid);
			processor.addObjectParameter(MessageConstants.sends, dests);
			processor.addBooleanParameter(MessageConstants.parallel, parallel);
			
			if(subscriberName != null && !subscriberName.equals(""))
				processor.addStringParameter(MessageConstants.subscriberName, subscriberName);
			if(selector != null && !selector.equals(""))
				processor.addStringParameter(MessageConstants.consumerselector, selector);
			
			processor.setLog(log);
			// Empty or null destinations are skipped. The transacted flag chooses the client
			// builder, and an empty subscriber name is passed as null.
			for(String dest:dests)
			{
				if(dest == null || "".equals(dest))
					continue;
				if(transacted)
					client = ClientService.buildTransactionMQClient(dest,subscriberName == null || subscriberName.equals("")?null:subscriberName);
				else
					client = ClientService.buildMQClient(dest,subscriberName == null || subscriberName.equals("")?null:subscriberName);
				clients.put(dest, client);
			}
			// The processor receives every client before any listener is attached, so re-receiving
			// happens before new messages are delivered.
			processor.rereceiveBigdatas(clients);
			for(String dest:dests)
			{
				if(dest == null || "".equals(dest))
					continue;
				 client = clients.get(dest);
				 
				 // Each destination gets its own listener, but all of them share the same
				 // processor and checker. A subscriber name selects a topic subscription; without
				 // one, a plain consumer is used with the selector, which may be null.
				 listener = new ReceiveBigdata.ReceiveBigDataListener(processor,checker,log);
				 listener.setClient(client);
				 if(subscriberName != null && !subscriberName.equals(""))
					 client.subscribeTopicWithSelector(  subscriberName,  selector,   listener);
				 else
					client.getConsumerWithSelector(selector, listener);
			 
			}
		}
		catch(Exception e )
		{
			// On any failure, every client built so far is stopped. Each stop error is logged on
			// its own so the remaining clients are still stopped, and then the original exception
			// is rethrown.
			if(clients.size() > 0)
			{
				values = clients.values().iterator();
				while(values.hasNext())
				{
					client = values.next();
					try
					{
						client.stop();
					}
					catch(Exception e2)
					{
						log.logError("", e2);
					}
				}
			}
			throw e;
		}
	}

	public void getConsumerWithSelector(String selector,MessageListener listener) throws JMSException
	{
		// Takes a consumer from the template for this selector and makes the listener its message
		// listener.
		this.connection.getConsumerWithSelector( selector).setMessageListener(listener);
	}
	

	/**
	 * 接收大数据
	 * @param parallel 接收处理方式：true -- 并行 false -- 串行
	 * @param processor 接收消息处理
	 * @param checker 接收消息检测、纠错、修复
	 * @param transaction 是否采用事务
	 * @param log 日志容器
	 */
	public static void receiveTopicBigdata(boolean parallel,MessageProcessor processor,Checker checker,boolean transaction,String subscriberName,String selector,Logger log,String... dests) throws Exception
	{
		// Topic receiving needs a subscriber name, which receivedata uses to choose a topic
		// subscription.
		if(subscriberName == null || subscriberName.equals(""))
			throw new JMSException("\u63a5\u6536\u4e3b\u9898\u6d88\u606f\u65f6\uff0c\u8ba2\u9605\u8005\u6807\u8bc6[subscriberName=null]\u4e0d\u80fd\u4e3a\u7a7a.");
		receivedata(parallel, processor, checker, transaction,subscriberName, selector, log,  dests);
	}
	
	
	/**
	 * Checks that the broker can be reached by opening a connection and a non-transacted session,
	 * then closing both. The factory is null before start(), and the resulting
	 * NullPointerException is caught like any other error, so the result is false.
	 */
	public boolean validateMQ()
	{
		Connection con = null;
		Session session = null;
		try{
			con = this.factory.createConnection();
			session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			
			return true;
		}
		catch(Exception e)
		{
			LOG.debug(e);
			return false;
		}
		finally{
			if(session != null)
			{
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
			}
			if(con != null)
			{
				try {
					con.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public ConnectionFactory getConnectionFactory()
	{
		return this.factory;
	}
	
	public JMSReceiveTemplate getJMSReceiverTemplate()
	{
		return this.connection;
	}

	public void commit() throws JMSException {
		this.connection.commit();
		
	}

	public void send(InputStream in, JMSProperties schedule_, Logger log2) throws JMSException {
		this.connection.send(in, schedule_, log2);
		
	}

	public void send(Message msg) throws JMSException {
		this.connection.send(msg);
		
	}

	public void send(String message) throws JMSException {
		this.connection.send(message);
		
	}

	public void send(String message, String[] keys, String[] values) throws JMSException {
		// The parallel key and value arrays are turned into message properties by
		// MQUtil.buildProperties.
		this.connection.send(message,org.frameworkset.mq.MQUtil.buildProperties(keys, values));
		
	}

	public void setMessageListener(MessageListener listener) throws JMSException {
		this.connection.setMessageListener(listener);
		
	}

	public void subscriberTopic(String subscriberName, MessageListener listener) throws JMSException {
		// Same as a selector subscription with a null selector.
		this.subscribeTopicWithSelector( subscriberName, null, listener);
		
	}
}
