/*
 * Holds two manual scenarios, and main runs only testDead. testDead just builds a transactional
 * client for node "testdead", stopping it if the build throws. test drives ActiveMQ directly: it
 * sends "1st" on a transacted session, commits, then loops receiving from the same queue.
 */
package com.meltano.mq;

import com.meltano.mq.client.ClientService;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.web.JMXBrokerFacade;

public class TestMain
{
	public static void testDead()
	{

		MQClient client = null;
		try
		{
			client = ClientService.buildTransactionMQClient("testdead");
		}
		catch (MQServiceException e)
		{
			if (client != null)
				client.stop();

			e.printStackTrace();
		}

		catch (Exception e)
		{
			if (client != null)
				client.stop();
			e.printStackTrace();
		}
	}

	public static void test() throws MQServiceException
	{

		ConnectionFactory connectionFactory = JMXBrokerFacade.getInstanceActiveMQConnectionFactory("tcp://192.168.11.102:61615", "system",
				"YOUR_PASSWORD");
		try
		{
			ActiveMQConnection connection = (ActiveMQConnection) connectionFactory.createConnection();
			connection.getRedeliveryPolicy();
			connection.start();
			// With the first argument true the session is transacted, and JMS ignores the
			// acknowledge mode. Sends and receives take effect only on commit.
			Session session = connection.createSession(true, Session.AUTO_ACKNOWLEDGE);
			ActiveMQQueue destination = new ActiveMQQueue("TEST");
			MessageProducer producer = session.createProducer(destination);
			MessageConsumer consumer = session.createConsumer(destination);
			producer.send(session.createTextMessage("1st"));
			// Without this commit the producer's "1st" would not be visible to the consumer.
			session.commit();
			int i = 1;
			// Loops on a blocking receive(). Each rollback of "1st" returns it to the queue and
			// prints a rising count, e.g. "client.rollback():1 1st" and then "client.rollback():2
			// 1st".
			for (;;)
			{
				TextMessage m = (TextMessage) consumer.receive();
				if (m.getText() != null)
				{
					if ("1st".equals(m.getText()))
					{
						session.rollback();
						System.out.println("client.rollback():" + (i++) + " " + m.getText());

					}
					else if ("2nd".equals(m.getText()))
					{
						session.commit();
					}
				}
				else
					System.out.println("consumer.receive(1000) is null");

			}
		}
		catch (JMSException e)
		{
			e.printStackTrace();
		}

	}

	public static void main(String[] args)
	{
		testDead();
	}

}
