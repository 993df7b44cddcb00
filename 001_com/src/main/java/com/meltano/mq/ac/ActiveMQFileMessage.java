package com.meltano.mq.ac;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.Message;

/**
 * A JMS message standing for a file on local disk, such as one merged from segments. filePath is
 * either the file itself or its directory, in which case fileName names the file in it.
 */
public class ActiveMQFileMessage extends ActiveMQMessage implements FileMessage {
	private String filePath;
	private String fileName;
	private long fileSize;

	public Message copy() {
		ActiveMQFileMessage copy = new ActiveMQFileMessage();
		copy(copy);
		copy.filePath = filePath;
		copy.fileName = fileName;
		copy.fileSize = fileSize;
		return copy;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * A new stream on the file each call; the caller closes it.
	 */
	public InputStream getInputStream() throws FileNotFoundException {
		File file = new File(filePath);
		if (file.isDirectory() && fileName != null)
			file = new File(file, fileName);
		return new FileInputStream(file);
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
