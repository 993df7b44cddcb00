package com.meltano.mq.transfer;

import com.meltano.mq.MQClient;
import com.meltano.mq.transfer.exception.MessageConversionException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * Converts between objects of type T and JMS messages. Implementations must not commit or release
 * the session; the caller owns it.
 */
public interface MessageConverter<T>
{

	/**
	 * 将java对象转换消息，该方法不会 release和commit session，由调用者负责处理
	 * 
	 * @param obj
	 * @param session
	 *            先为创建的消息session，用户应该负责return session对象
	 * @return
	 * @throws JMSException
	 * @throws MessageConversionException
	 */
	public Message toMessage(T obj, Session session) throws JMSException,
			MessageConversionException;


	/**
	 * 将java对象转换消息，该方法不会 release和commit session，由调用者负责处理
	 * 
	 * @param obj
	 * @param client
	 * @return
	 * @throws JMSException
	 * @throws MessageConversionException
	 */
	public Message toMessage(T obj, MQClient client) throws JMSException,
			MessageConversionException;

	/**
	 * 将消息转换为java对象，该方法不会 release和commit session，由调用者负责处理
	 * 
	 * @param message
	 * @return
	 * @throws JMSException
	 * @throws MessageConversionException
	 */
	public T fromMessage(Message message) throws JMSException,
			MessageConversionException;

}
