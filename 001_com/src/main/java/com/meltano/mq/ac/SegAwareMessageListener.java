/*
 * Sorts each JMS message by its split boolean property: split messages go to the merge hook, and
 * the rest go straight to the subclass's onMessageArrived. onMergeFinished passes the result of
 * transfer(segment) to that same handler. If reading the flag throws a JMSException, the stack
 * trace is printed and neither path runs.
 */
package com.meltano.mq.ac;

import com.meltano.mq.MQClient;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.message.Segment;

import javax.jms.JMSException;
import javax.jms.Message;

public abstract class SegAwareMessageListener extends MQClient.WrapMessageListener {
	/* (non-Javadoc)
	 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
	 */
	public void onMessage(Message message) {
		boolean sprited = false;
		try {
			sprited = message.getBooleanProperty(MessageConstants.splited);
			if(sprited)
			{
				sendToMergeContainer(message);
			}
			else
			{
				onMessageArrived(message);
			}
		} catch (JMSException e) {
			e.printStackTrace();
		}

	}
	abstract  void onMessageArrived(Message message);
	
	protected void sendToMergeContainer(Message message)
	{
	}
	
	public void onMergeFinished(Segment segment)
	{
		onMessageArrived(transfer(segment));
	}
	
	private ActiveMQFileMessage transfer(Segment segment)
	{
		return null;
	}

}
