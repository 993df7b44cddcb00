package com.meltano.mq.transfer.receive;

import com.meltano.mq.MQClient;

/**
   *消息侦听器，实现消息的异步通知功能
   *在方法onMessage中完成对消息的处理逻辑
   */
public abstract class BaseWrapMessageListener 
extends MQClient.WrapMessageListener
{
	/**
	 * 线程监控
	 */
	@Override
	protected void monitor()
	{
       
    }
}
