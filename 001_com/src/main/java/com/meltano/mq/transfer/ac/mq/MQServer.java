/*
 * Holds messages in an unbounded in-memory queue: sendMessage appends to it, and
 * startSycMessageRecv, once a listener is registered, blocks until a message is available and
 * hands it to that listener. Each call to startSycMessageRecv delivers at most one message, so a
 * caller must loop to keep receiving.
 */
package com.meltano.mq.transfer.ac.mq;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.Message;
import javax.jms.MessageListener;

public class MQServer {
	private Map<String,ArrayBlockingQueue<Message>> destinations ;
	public void init() {
		destinations = new HashMap<String,ArrayBlockingQueue<Message>>();
	}
	
	/**
	 * 同步消息发送
	 * @param message
	 */
	public void sendMessage(Message message) {
		this.tempQueue.add(message);
	}
	
	/**
	 * 注册消息监听器
	 * @param listener
	 */
	public void registerListener(MessageListener listener ) {
		this.listener = listener;
	}
	
	private MessageListener listener;
	
	public void startSycMessageRecv() throws InterruptedException {
		// With no listener registered this returns at once and leaves the queue untouched.
		if(this.listener != null ) {
			Message message = (Message) tempQueue.take();
			listener.onMessage(message);
		}
	}
	
	public void startAsyMessageRecv() throws Exception {
		// Asynchronous receiving is not offered; every call ends in a checked Exception.
		throw new Exception("ssssssssssssssss");
	}
	private LinkedBlockingQueue tempQueue = new LinkedBlockingQueue();

}
