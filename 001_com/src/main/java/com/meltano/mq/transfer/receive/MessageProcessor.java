/*
 * Abstract base for handlers of received file segments. It defines the integer status codes passed
 * along the receive path, for example process_failed, process_success and process_success_finished
 * as returned by FileManagerImpl. It also keeps a name-keyed parameter map, a closed flag and a
 * rejection flag. Subclasses implement the beforeProcess, process, afterProcess, finishProcess and
 * replyTo steps and the re-receive callback.
 */
package com.meltano.mq.transfer.receive;

import com.meltano.mq.MQClient;
import com.meltano.mq.transfer.message.Segment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.JMSException;

import org.frameworkset.log.Logger;
import org.frameworkset.thread.RejectCallback;

/**
 * 消息处理接口，分片消息合并完毕后触发这些接口
 */

public abstract class MessageProcessor extends RejectCallback{

	
	/**
	 * The codes are not in step order. process_success (4) means a block was accepted with more
	 * still to come, while process_success_finished (1) means the whole file is done.
	 */
	public  static final int process_unknown = -1;
	public  static final int process_started = 0;
	public  static final int process_stoped = 3;
	public  static final int process_success = 4;
	public  static final int process_success_finished = 1;
	public  static final int process_failed_finished = 6;
	public  static final int process_failed = 2;
	public  static final int process_was_finished = 5;
	protected Logger log;
	/**
	 * Untyped map: each value's type depends on which add method stored it. The typed getters
	 * cast, so reading a key with the wrong getter throws ClassCastException.
	 */
	protected Map params = new HashMap();
	/**
	 * Atomic so that a rejection set by one thread is seen by occurrejected on another.
	 */
	private AtomicBoolean hasrejects = new AtomicBoolean();
	private boolean closed = false;
	public boolean isClosed() {
		return closed;
	}
	public void setLog(Logger log)
	{
		if(this.log == null || this.log != log)
			this.log = log;
	}

	public MessageProcessor()
	{
		
	}
	public void addStringParameter(String name,String value)
	{
		params.put(name, value);
	}
	
	public void addIntParameter(String name,int value)
	{
		params.put(name, new Integer(value));
	}
	
	public void addBooleanParameter(String name,boolean value)
	{
		params.put(name, new Boolean(value));
	}
	public void addObjectParameter(String name,Object value)
	{
		params.put(name, value);
	}
	public Object getParameter(String name)
	{
		return params.get(name);
	}
	public String getStringParameter(String name)
	{
		return (String)params.get(name);
	}
	public String[] getStringParameters(String name)
	{
		return (String[])params.get(name);
	}
	/**
	 * A missing key yields 0, so "absent" and "stored 0" look the same.
	 */
	public int getIntParameter(String name)
	{
		Integer value = (Integer)params.get(name);
		return value == null?0:value.intValue();
	}
	
	public boolean getBooleanParameter(String name)
	{
		Boolean value = (Boolean)params.get(name);
		// A missing key yields false.
		return value == null?false:value.booleanValue();
	}
	public void close()
	{
		// No shown method sets closed back to false.
		closed = true;
	}

/**
 * 消息接收失败回调函数
 * @param reClientsize
* @throws com.meltano.mq.transfer.receive.ReceiveBigdata.ProcessException
 */
    public abstract void rereceiveBigdatas( Map<String,MQClient> reClientsize) throws ReceiveBigdata.ProcessException;
	public abstract int beforeProcess(Segment segment)throws JMSException ;
	
	/**
	 * 处理消息接口，例如对于Semantic Message，流程可能是：
	 *    1.相关数据保存到数据库中
	 *    2.自动转化触发
	 * @param segment
	 * @return
	 * @throws JMSException
	 */
	public abstract int process(Segment segment)throws JMSException ;

	/**
	 * 处理消息完毕后触发此调用，可以删除消息接收临时文件，或者把临时文件从临时目录拷贝到正式目录
	 * @param segment
	 * @return
	 * @throws JMSException
	 */
	public abstract int afterProcess(Segment segment)throws JMSException ;

	
	public abstract int finishProcess(Segment segment)throws JMSException ;
	
	/**
     * 向消息发送端发送消息处理应答消息
     * @return
     * @throws JMSException
     */
    public abstract int replyTo(Segment segment,int handlestate, MQClient client)throws JMSException ;


    /**
     * Once set, the flag stays true; no shown method clears it.
     */
    public void setRejected() {
        this.hasrejects.set(true);

    }

    public boolean occurrejected() {
        return this.hasrejects.get();
    }
}
