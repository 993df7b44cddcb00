/*
 * Plain serializable holder whose upper-case fields mirror the table's columns; the monitor lists
 * such rows through getListMQSegmentRecvCache and deletes them with dropMQSegmentRecvCache, both
 * keyed by a schedule id.
 */
package com.meltano.activemq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of mq_segment_recv_cache without the content: a received segment of a big file, cached until
 * the file is merged.
 */
public class MQSegmentRecvCache implements Serializable {
	private String SEGMENT_ID;
	private long OFFSET;
	private String FILENAME;
	/**
	 * Same kind of id as the scheduleId that getListMQSegmentRecvCache and dropMQSegmentRecvCache
	 * take.
	 */
	private String SCHEDULEID;
	/**
	 * FILESIZE is the whole file's size and SEGMENTSIZE this segment's; both are longs, so sizes
	 * past 2 GB fit.
	 */
	private long FILESIZE;
	private long SEGMENTSIZE;
	private Date REG_DATE;
	private String SEND_DESTINCTION;

	public String getSEGMENT_ID() {
		return SEGMENT_ID;
	}
	public void setSEGMENT_ID(String segment_id) {
		SEGMENT_ID = segment_id;
	}
	public long getOFFSET() {
		return OFFSET;
	}
	public void setOFFSET(long offset) {
		OFFSET = offset;
	}
	public String getFILENAME() {
		return FILENAME;
	}
	public void setFILENAME(String filename) {
		FILENAME = filename;
	}
	public String getSCHEDULEID() {
		return SCHEDULEID;
	}
	public void setSCHEDULEID(String scheduleid) {
		SCHEDULEID = scheduleid;
	}
	public long getFILESIZE() {
		return FILESIZE;
	}
	public void setFILESIZE(long filesize) {
		FILESIZE = filesize;
	}
	public long getSEGMENTSIZE() {
		return SEGMENTSIZE;
	}
	public void setSEGMENTSIZE(long segmentsize) {
		SEGMENTSIZE = segmentsize;
	}
	public Date getREG_DATE() {
		return REG_DATE;
	}
	public void setREG_DATE(Date reg_date) {
		REG_DATE = reg_date;
	}
	public String getSEND_DESTINCTION() {
		return SEND_DESTINCTION;
	}
	public void setSEND_DESTINCTION(String send_destinction) {
		SEND_DESTINCTION = send_destinction;
	}
}
