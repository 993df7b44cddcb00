/*
 * Connects to a broker with a user, password and URL, and sends compressed, persistent text
 * messages to one queue or topic. Each constructor stores its settings and calls init, which
 * builds the connection, session, destination and producer that produceMessage then reuses for
 * every send. close releases them in reverse order of creation. main sends thirty numbered
 * messages to a queue and then closes.
 */
package com.meltano.mq;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ProducerTest {
	private String user = null;

	private String password = null;

	private String url = null;

	private String subject = null;

	private Destination destination = null;

	private Connection connection = null;

	private Session session = null;

	private MessageProducer producer = null;
	
	private String keyStore = "D:/mq/client.ks";
	private String trustStore = "D:/mq/client.ts";
	private String keyStorePassword = "password";
	private String trustStorePassword = "password";

	/**
	 * Connects at once. If connecting fails the constructor throws.
	 */
	public ProducerTest(String user, String password, String url,
			String subject, String msgType) {
		this.user = user;
		this.password = password;
		this.url = url;
		this.subject = subject;
		this.init(msgType);
	}
	
	/**
	 * Stores the settings and connects at once, as the other constructor does.
	 */
	public ProducerTest(String user, String password, String url,
			String subject,String msgType,String keyStore,String trustStore,String keyStorePassword,String trustStorePassword) {
		this.user = user;
		this.password = password;
		this.url = url;
		this.subject = subject;
		this.keyStore = keyStore;
		this.trustStore = trustStore;
		this.keyStorePassword = keyStorePassword;
		this.trustStorePassword = trustStorePassword;
		this.init(msgType);
	}

	/**
	 * Builds every JMS object in dependency order; produceMessage and close use the fields set
	 * here.
	 */
	private void init(String msgType) {
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
				user, password, url);
		try {
			// Set before createConnection so the connection made from this factory picks it up.
			connectionFactory.setUseCompression(true);
			
			connection = connectionFactory.createConnection();
			session = connection.createSession(Boolean.FALSE,
					Session.AUTO_ACKNOWLEDGE);
			// Only the exact string "topic" selects a topic; any other value, including null,
			// selects a queue, because equals is called on the literal.
			if("topic".equals(msgType)){
				destination = session.createTopic(subject);
			}
			else{
				destination = session.createQueue(subject);
			}
			producer = session.createProducer(destination);
			
			// Persistent delivery asks the broker to store each message so it can outlive a broker
			// restart.
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			connection.start();
		} catch (JMSException e) {
			e.printStackTrace();
			// Wrapped as unchecked because the constructors declare no checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	public void produceMessage(String message) throws JMSException, Exception {
		System.out.println("message = " + message);
		Message msg = session.createTextMessage(message);
		// Every message carries the int property dd = 12, which a consumer can filter on with a
		// selector such as "dd = 12".
		msg.setIntProperty("dd", 12);
		producer.send(msg);
		System.out.println("Producer:->Message sent complete!");
	}

	public void close() throws JMSException {
		System.out.println("Producer:->Closing connection");
		if (producer != null){
			producer.close();
		}
			
		if (session != null)
			session.close();
		if (connection != null)
			connection.close();
	}

	public static void main(String[] args) throws JMSException, Exception {
		System.out.println("Begin ..."); 
		ProducerTest producer = new ProducerTest(
				"system", "manager", "http://172.16.25.116:61615", "thisbigfile","queue"); 
		
		// i runs from 0 to 29, so the bodies end in [0] through [29].
		for(int i = 0; i < 30; i ++ ){
			
			producer.produceMessage("我的mycamel！！！！["+i+"]");
			System.out.println("closed success!");
		}
		producer.close();	
	}

}
