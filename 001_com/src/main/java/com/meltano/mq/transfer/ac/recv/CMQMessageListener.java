/*
 * Listener callback that tests whether an incoming JMS message is a Segment and takes no further
 * action.
 */
package com.meltano.mq.transfer.ac.recv;

import com.meltano.mq.transfer.message.Segment;

import javax.jms.Message;
import javax.jms.MessageListener;

public class CMQMessageListener implements MessageListener {

	@Override
	public void onMessage(Message message) {
		if(message instanceof Segment) {
			
		}

	}

}
