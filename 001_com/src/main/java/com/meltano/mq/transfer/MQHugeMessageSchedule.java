/*
 * A serializable bean for one big-file task row that MQHugeMessageScheduleDaoImpl writes and
 * reads, with the column values in its own fields and the message headers in the fields it
 * inherits from JMSProperties. The DAO's find fills every field from a selected row and then loads
 * the headers, while insert reads the bean and writes back the generated task_id and the reg_date
 * it used.
 */
package com.meltano.mq.transfer;

import java.io.Serializable;
import java.util.Date;

import org.frameworkset.mq.JMSProperties;

/**
 * One row of mq_hugemessage_schedule: the progress of a big-file send (tasktype 0) or receive
 * (tasktype 1). The inherited listheaders/headers are the message properties kept in
 * mq_properties under the same task_id.
 */
public class MQHugeMessageSchedule extends JMSProperties implements Serializable
{
	/**
	 * Stays 0 until insert sets it from the sequence, and it is also the key that links the row to
	 * its header rows.
	 */
	private int task_id;
	/**
	 * The key that the DAO's update and lookup methods match on, together with the machine id and,
	 * for receive rows, the business id.
	 */
	private String schedule_id;
	/**
	 * 0 send, 1 receive.
	 */
	private int tasktype = MQHugeMessageScheduleDaoImpl.TASKTYPE_SEND;
	private String dest_name;
	private String file_path;
	private String fila_name;
	/**
	 * A long, so files of 2 GiB and more fit. Segment sizes are ints.
	 */
	private long file_size;
	private int segment_size;
	/**
	 * One char per segment, see StatesManager.
	 */
	private String states;
	/**
	 * "1" when every segment is done, otherwise "0".
	 */
	private String finished = "0";
	/**
	 * The broke-task query selects only rows where this is 1.
	 */
	private int ISBROKE;
	private int USEPARREL;
	/**
	 * The DAO matches this with "is null" when the value passed is null, so a null here only
	 * matches rows whose column is null.
	 */
	private String MACHINE_UUID;
	private String BUSSINESS_ID;
	/**
	 * When this is null, insert stores the current time and sets it here, and find leaves it null
	 * when the column is null.
	 */
	private Date reg_date;

	public MQHugeMessageSchedule()
	{
	}

	public int getTask_id() {
		return task_id;
	}
	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}
	public String getSchedule_id() {
		return schedule_id;
	}
	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}
	public int getTasktype() {
		return tasktype;
	}
	public void setTasktype(int tasktype) {
		this.tasktype = tasktype;
	}
	public String getDest_name() {
		return dest_name;
	}
	public void setDest_name(String dest_name) {
		this.dest_name = dest_name;
	}
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	public String getFila_name() {
		return fila_name;
	}
	public void setFila_name(String fila_name) {
		this.fila_name = fila_name;
	}
	public long getFile_size() {
		return file_size;
	}
	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}
	public int getSegment_size() {
		return segment_size;
	}
	public void setSegment_size(int segment_size) {
		this.segment_size = segment_size;
	}
	public String getStates() {
		return states;
	}
	public void setStates(String states) {
		this.states = states;
	}
	public String getFinished() {
		return finished;
	}
	public void setFinished(String finished) {
		this.finished = finished;
	}
	public int getISBROKE() {
		return ISBROKE;
	}
	public void setISBROKE(int isbroke) {
		ISBROKE = isbroke;
	}
	public int getUSEPARREL() {
		return USEPARREL;
	}
	public void setUSEPARREL(int useparrel) {
		USEPARREL = useparrel;
	}
	public String getMACHINE_UUID() {
		return MACHINE_UUID;
	}
	public void setMACHINE_UUID(String machine_uuid) {
		MACHINE_UUID = machine_uuid;
	}
	public String getBUSSINESS_ID() {
		return BUSSINESS_ID;
	}
	public void setBUSSINESS_ID(String bussiness_id) {
		BUSSINESS_ID = bussiness_id;
	}
	public Date getReg_date() {
		return reg_date;
	}
	public void setReg_date(Date reg_date) {
		this.reg_date = reg_date;
	}
}
