package com.meltano.mq.transfer.receive;

import java.io.Serializable;

/**
 * Serializable bean describing one receive task. Setters take any value, including null, without
 * checks.
 */
public class ReceiveTaskInfo implements Serializable{
	/**
	 * Keep this constant unchanged when fields change; otherwise instances serialized earlier fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4059825159510501103L;
	private String states_key;
	/**
	 * 是否开启分片传输
	 */
	private boolean split = false;
	/**
	 * 接收数据机器
	 */
	private String machineid ;
	/**
	 * 业务编号
	 */
	private String bussinessid;
	/**
	 * 文件存储目录
	 */
	private String filePath;
	/**
	 * 存储文件名称
	 */
	private String filename;
	/**
	 * 接收文件临时存储目录
	 */
	private String tempfilepath;
	private boolean newtask = false;
	/**
	 * broke starts true while split and newtask start false, so a new instance counts as broke
	 * until it is set otherwise.
	 */
	private boolean broke = true;
	/**
	 * fileSize and start_time stay 0 until they are set.
	 */
	private long fileSize;
	private String states;
	private long start_time;
	/**
	 * @return the states_key
	 */
	public String getStates_key() {
		return states_key;
	}
	/**
	 * @param states_key the states_key to set
	 */
	public void setStates_key(String states_key) {
		this.states_key = states_key;
	}
	/**
	 * @return the split
	 */
	public boolean isSplit() {
		return split;
	}
	/**
	 * @param split the split to set
	 */
	public void setSplit(boolean split) {
		this.split = split;
	}
	/**
	 * @return the machineid
	 */
	public String getMachineid() {
		return machineid;
	}
	/**
	 * @param machineid the machineid to set
	 */
	public void setMachineid(String machineid) {
		this.machineid = machineid;
	}
	/**
	 * @return the bussinessid
	 */
	public String getBussinessid() {
		return bussinessid;
	}
	/**
	 * @param bussinessid the bussinessid to set
	 */
	public void setBussinessid(String bussinessid) {
		this.bussinessid = bussinessid;
	}
	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}
	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}
	/**
	 * @param filename the filename to set
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}
	/**
	 * @return the tempfilepath
	 */
	public String getTempfilepath() {
		return tempfilepath;
	}
	/**
	 * @param tempfilepath the tempfilepath to set
	 */
	public void setTempfilepath(String tempfilepath) {
		this.tempfilepath = tempfilepath;
	}
	/**
	 * @return the newtask
	 */
	public boolean isNewtask() {
		return newtask;
	}
	/**
	 * @param newtask the newtask to set
	 */
	public void setNewtask(boolean newtask) {
		this.newtask = newtask;
	}
	/**
	 * @return the broke
	 */
	public boolean isBroke() {
		return broke;
	}
	/**
	 * @param broke the broke to set
	 */
	public void setBroke(boolean broke) {
		this.broke = broke;
	}
	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}
	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * @return the states
	 */
	public String getStates() {
		return states;
	}
	/**
	 * @param states the states to set
	 */
	public void setStates(String states) {
		this.states = states;
	}
	/**
	 * @return the start_time
	 */
	public long getStart_time() {
		return start_time;
	}
	/**
	 * @param start_time the start_time to set
	 */
	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}
	
	
}
