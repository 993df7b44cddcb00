/*
 * Each call opens its own connection with ProducerTool's static url, user, password and queue
 * name, drains that queue and returns the texts in arrival order; no connection is kept between
 * calls.
 */
package com.meltano.mq;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.frameworkset.spi.BaseSPIManager;

/**
 * 从ProducerTool的目标队列接收消息，直到等待超时
 */
public class ConsumerTool {
	/**
	 * Milliseconds that receive waits for each next message, read once per instance from
	 * mq.tool.timeout; a non-numeric value makes construction throw NumberFormatException.
	 */
	private long timeout = Long.parseLong(BaseSPIManager.getProperty("mq.tool.timeout", "3000"));

	public List<String> consumeMessage() throws JMSException {
		List<String> messages = new ArrayList<String>();
		Connection connection = new ActiveMQConnectionFactory(ProducerTool.USER, ProducerTool.PASSWORD,
				ProducerTool.URL).createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(session.createQueue(ProducerTool.SUBJECT));
			Message msg;
			// Stops at the first wait that ends without a message, so even an empty queue costs
			// one full timeout.
			while ((msg = consumer.receive(timeout)) != null) {
				// A non-text message is recorded by its toString form.
				String text = msg instanceof TextMessage ? ((TextMessage) msg).getText() : String.valueOf(msg);
				System.out.println("Consumer:->Received: " + text);
				messages.add(text);
			}
		} finally {
			// Closing the connection also closes the session and consumer made from it.
			connection.close();
		}
		return messages;
	}
}
