/*
 * A serializable bean with one getter and setter pair for each column, so a framework can map a
 * row onto it by column name.
 */
package com.meltano.mq.broker;

import java.io.Serializable;

/**
 * Row of mq_users, filled by executePreparedForList and executePreparedForObject in
 * MQUsersService, MQGroupService and BrokerServerService.
 */
public class MQUsers implements Serializable{
	/**
	 * The broker this user belongs to.
	 */
	private int BROKER_ID;
	private int USER_ID;
	private String USER_NAME;
	/**
	 * Held exactly as read from the column. Nothing here transforms it.
	 */
	private String USER_PASSWORD;
	
	public int getBROKER_ID() {
		return BROKER_ID;
	}
	public void setBROKER_ID(int broker_id) {
		BROKER_ID = broker_id;
	}
	public int getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(int user_id) {
		USER_ID = user_id;
	}
	public String getUSER_NAME() {
		return USER_NAME;
	}
	public void setUSER_NAME(String user_name) {
		USER_NAME = user_name;
	}
	public String getUSER_PASSWORD() {
		return USER_PASSWORD;
	}
	public void setUSER_PASSWORD(String user_password) {
		USER_PASSWORD = user_password;
	}
}
