/*
 * The four settings are read from SPI configuration once, at class load, and ConsumerTool reads
 * the same constants, so both tools address the same broker and queue.
 */
package com.meltano.mq;

import org.frameworkset.spi.BaseSPIManager;

/**
 * ProducerTest连接到配置的mq服务器和目标队列
 */
public class ProducerTool extends ProducerTest {
	public static final String URL = BaseSPIManager.getProperty("mq.tool.brokerurl", "tcp://127.0.0.1:61616");
	public static final String USER = BaseSPIManager.getProperty("mq.tool.user", "system");
	public static final String PASSWORD = BaseSPIManager.getProperty("mq.tool.password", "manager");
	public static final String SUBJECT = BaseSPIManager.getProperty("mq.tool.subject", "TOOL.DEFAULT");

	public ProducerTool() {
		super(USER, PASSWORD, URL, SUBJECT, "queue");
	}
}
