/*
 * Builds a transactional client for node "point102" and registers a listener that commits on every
 * message it receives, printing the trace if the commit throws. If setup fails, the client is
 * stopped when one was built and the exception is printed. On success the client is left running.
 */
package com.meltano.mq;

import com.meltano.mq.client.ClientService;
import com.meltano.mq.transfer.receive.BaseWrapMessageListener;

import javax.jms.JMSException;
import javax.jms.Message;

public class TestCommitFail
{

	/**
	 * 事务消息测试
	 */
	public static void main(String[] args)
	{
		MQClient client = null;
		try
		{
			client = ClientService.buildTransactionMQClient("point102");
			client.setMessageListener(new BaseWrapMessageListener()
			{
				public void onMessage(Message message)
				{
					try
					{
						
						commit();
					}
					catch (JMSException e)
					{
						e.printStackTrace();
					}

				}
			});
		}
		catch (MQServiceException e)
		{
			if (client != null)
				client.stop();

			e.printStackTrace();
		}
		catch (JMSException e)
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

}
