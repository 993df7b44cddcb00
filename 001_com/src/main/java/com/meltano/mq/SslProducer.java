/*
 * Sends one text message over SSL to the testSsl queue and then closes the producer, session and
 * connection. sendMessage configures an ActiveMQSslConnectionFactory with the URL, a username and
 * password, and key and trust managers that SSLHelper loads from the keystore and truststore
 * fields. main calls it once.
 */
package com.meltano.mq;

import java.security.SecureRandom;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.frameworkset.mq.SSLHelper;

public class SslProducer {
	private String keyStore = "D:/mq/client.ks";
	private String trustStore = "D:/mq/client.ts";
	private String keyStorePassword = "password";
	private String trustStorePassword = "password";
	private String url = "ssl://192.168.11.104:61617";
	public void sendMessage() {
		Connection conn = null;
		Session session = null;
		Destination dest = null;
		MessageProducer prd = null;
		try {
			
			ActiveMQSslConnectionFactory sslConnectionFactory = new ActiveMQSslConnectionFactory();
			sslConnectionFactory.setBrokerURL(url);
			sslConnectionFactory.setUserName("testt");
			sslConnectionFactory.setPassword("pwdd");
			
			// Key managers from the keystore supply the client's certificate, trust managers from
			// the truststore check the broker's certificate, and SecureRandom seeds the SSL
			// context.
			sslConnectionFactory.setKeyAndTrustManagers(SSLHelper
					.getKeyManagers(keyStore, keyStorePassword), SSLHelper
					.getTrustManagers(trustStore, trustStorePassword),
					new SecureRandom());
			conn = sslConnectionFactory.createConnection();
			conn.start();
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			dest = session.createQueue("testSsl");
			prd = session.createProducer(dest);
			Message msg = session.createTextMessage("test ssl send....");
			prd.send(msg);
			System.out.println("send success.............");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Closes in reverse order of creation; a null means that step was never reached
				// because an earlier one failed.
				if (prd != null)
					prd.close();
				if (session != null)
					session.close();
				if (conn != null)
					conn.close();
			} catch (JMSException jex) {
				jex.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		SslProducer sslProducer = new SslProducer();
		sslProducer.sendMessage();
	}
}
