/*
 * Single-method callback whose call may throw any exception back to its caller.
 */
package com.meltano.mq.transfer.send;

/**
 * 用户任务完成情况回调接口
 *
 */
public interface SendCallback {
	public void call() throws Exception;
}
