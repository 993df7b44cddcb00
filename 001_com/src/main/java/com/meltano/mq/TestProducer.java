/*
 * Creates a producer and waits 500 ms. It then sends the text read from a file and closes the
 * producer.
 */
package com.meltano.mq;

import javax.jms.JMSException;

public class TestProducer {

	public static void main(String[] args) throws JMSException,Exception{
		System.out.println("Begin ...");
		ProducerTool producer = new ProducerTool();
		Thread.sleep(500);
		producer.produceMessage(ReadWriteFile.readTxtFile("D:/instance.txt"));
		producer.close();
	}

}
