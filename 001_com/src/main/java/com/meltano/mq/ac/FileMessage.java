/*
 * Describes a message that carries a file: paired accessors for path, name and size, plus an input
 * stream over its content.
 */
package com.meltano.mq.ac;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 文件消息接口，提供文件路径、文件名、文件大小及文件输入流
 */
public interface FileMessage {
	public String getFilePath();
	public void setFilePath(String filePath);
	public String getFileName() ;
	public void setFileName(String fileName) ;
	public InputStream getInputStream() throws FileNotFoundException;
	public long getFileSize();
	public void setFileSize(long fileSize);
}
