package com.meltano.activemq.bean;

import com.meltano.mq.transfer.MQHugeMessageSchedule;

import java.sql.Timestamp;

/**
 * Row of mq_hugemessage_schedule as the monitor lists it. It is also the parameter bean of the
 * monitor's paged task query, which reads file_path, finished, tasktype (-1 for any),
 * startdate/enddate (reg_date range) and sortKey/desc.
 */
public class MQHugemessageSchedule extends MQHugeMessageSchedule {
	// query parameters only
	private Timestamp startdate;
	private Timestamp enddate;
	private String sortKey;
	private boolean desc = true;

	public Timestamp getStartdate() {
		return startdate;
	}
	public void setStartdate(Timestamp startdate) {
		this.startdate = startdate;
	}
	public Timestamp getEnddate() {
		return enddate;
	}
	public void setEnddate(Timestamp enddate) {
		this.enddate = enddate;
	}
	/** "reg_date" or "file_path"; any other key sorts by reg_date descending. */
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	/** The sort direction as the query template writes it: "desc" or "asc". */
	public String getDesc() {
		return desc ? "desc" : "asc";
	}
	public void setDesc(boolean desc) {
		this.desc = desc;
	}
}
