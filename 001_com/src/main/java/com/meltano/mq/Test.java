/*
 * Prints a start marker, then hands control to ConsumerTool.consumeMessage.
 */
package com.meltano.mq;

import javax.jms.JMSException;

public class Test {
	public static void main(String[] args) throws JMSException,Exception {
		System.out.println("Begin ...");
		ConsumerTool consumer = new ConsumerTool();
		consumer.consumeMessage();
	}

}
