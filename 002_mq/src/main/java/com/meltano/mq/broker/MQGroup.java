/*
 * A serializable bean with one getter and setter pair for each column, so a framework can map a
 * row onto it by column name.
 */
package com.meltano.mq.broker;

import java.io.Serializable;

/**
 * Row of mq_group, filled by executePreparedForList and executePreparedForObject in
 * MQGroupService and BrokerServerService.
 */
public class MQGroup implements Serializable{
	/**
	 * The broker this group belongs to.
	 */
	private int BROKER_ID;
	private int GROUP_ID;
	/**
	 * The group's display name as stored in the row.
	 */
	private String GROUP_NAME;
	
	public int getBROKER_ID() {
		return BROKER_ID;
	}
	public void setBROKER_ID(int broker_id) {
		BROKER_ID = broker_id;
	}
	public int getGROUP_ID() {
		return GROUP_ID;
	}
	public void setGROUP_ID(int group_id) {
		GROUP_ID = group_id;
	}
	public String getGROUP_NAME() {
		return GROUP_NAME;
	}
	public void setGROUP_NAME(String group_name) {
		GROUP_NAME = group_name;
	}
}
