/*
 * Serializable bean for one row of mq_mirror_table. MQ_MIRROR_TABLEService fills it from that
 * table's columns in its selects and reads its getters to bind insert and update parameters.
 * MIRROR_ID serves only as the update key, because addNode writes a generated id instead.
 */
package com.meltano.mq.broker;

import java.io.Serializable;

public class MQ_MIRROR_TABLE implements Serializable{
	private String MIRROR_NAME;
	/**
	 * Bound with setInt in both insert and update, so a bean whose broker id was never set writes
	 * 0.
	 */
	private int MIRROR_ID;
	private int BROKER_ID;
	private String REMARK;
	private String MIRROR_PREFIX;
	
	public String getMIRROR_NAME() {
		return MIRROR_NAME;
	}
	public void setMIRROR_NAME(String mirror_name) {
		MIRROR_NAME = mirror_name;
	}
	public int getMIRROR_ID() {
		return MIRROR_ID;
	}
	public void setMIRROR_ID(int mirror_id) {
		MIRROR_ID = mirror_id;
	}
	public int getBROKER_ID() {
		return BROKER_ID;
	}
	public void setBROKER_ID(int broker_id) {
		BROKER_ID = broker_id;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String remark) {
		REMARK = remark;
	}
	public String getMIRROR_PREFIX() {
		return MIRROR_PREFIX;
	}
	public void setMIRROR_PREFIX(String mirror_prefix) {
		MIRROR_PREFIX = mirror_prefix;
	}
	/**
	 * Starts at 0.
	 */
	private int COPYMESSAGE =0;
	public int getCOPYMESSAGE() {
		return COPYMESSAGE;
	}
	public void setCOPYMESSAGE(int COPYMESSAGE) {
		this.COPYMESSAGE = COPYMESSAGE;
	}
	
	

}
