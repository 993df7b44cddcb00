/*
 * Declares one sending operation that takes no arguments and returns nothing.
 */
package com.meltano.mq.transfer.ac.send;

public interface MessageSender {
	public void sendSplitMessage();
}
