package com.meltano.mq.transfer.ac;

import com.meltano.mq.transfer.message.Segment;

/**
 * 
 * 实现将多块Segment消息恢复成原本的文件
 */
public interface FileMerger {

	/**
	 * 将Segment信息写入到文件中
	 * @throws Exception 
	 */
	public void doMerge(Segment segment) throws Exception;
	
	/**
	 * 关流
	 */
	public void doClose();
	
}
