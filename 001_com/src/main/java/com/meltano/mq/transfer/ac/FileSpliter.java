package com.meltano.mq.transfer.ac;

import com.meltano.mq.transfer.message.Segment;

/**
 * 分块接口
 */
public interface FileSpliter {
	
	/**
	 * 文件初始函数
	 * @param filePath
	 */
	public void doFileInit(String filePath,int segmentSize);
	/**
	 * 获取下一文件块
	 * @return
	 * @throws Exception 
	 */
	public Segment getNextSegment() throws Exception;
	/**
	 * 是否还有下一文件块
	 * @return
	 * @throws Exception 
	 */
	public boolean hasNext() throws Exception;
	
	
	public void doClose();

}
