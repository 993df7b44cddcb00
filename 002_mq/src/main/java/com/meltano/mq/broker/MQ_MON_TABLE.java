/*
 * Serializable bean for one row of MQ_MON_TABLE, a registered remote monitor. MQ_MON_TABLEService
 * inserts and updates it column by column. checkMQServerState joins MQ_MONITOR_IP and
 * MQ_MONITOR_PORT into an RPC address of the form (ip:port)/service and passes MONITOR_NAME to the
 * monitor's test call.
 */
package com.meltano.mq.broker;

import java.io.Serializable;

public class MQ_MON_TABLE implements Serializable{
	
	/**
	 * Taken from the SEQ_MQ_SERVER sequence in addMon and used as the sole key for update, delete
	 * and lookup.
	 */
	private int MONITOR_ID;
	private String MQ_MONITOR_IP;
	/**
	 * Ports are kept as strings and written into the address text unchanged, so nothing here
	 * checks that they are numeric.
	 */
	private String MQ_MONITOR_PORT;
	private String MQ_JMXMON_PORT;
	private String MQ_TCP_PORT;
	private String MQ_USER;
	private String MQ_PASSWORD;
	private String MONITOR_NAME;
	
	public int getMONITOR_ID() {
		return MONITOR_ID;
	}
	public void setMONITOR_ID(int monitor_id) {
		MONITOR_ID = monitor_id;
	}
	public String getMQ_MONITOR_IP() {
		return MQ_MONITOR_IP;
	}
	public void setMQ_MONITOR_IP(String mq_monitor_ip) {
		MQ_MONITOR_IP = mq_monitor_ip;
	}
	public String getMQ_MONITOR_PORT() {
		return MQ_MONITOR_PORT;
	}
	public void setMQ_MONITOR_PORT(String mq_monitor_port) {
		MQ_MONITOR_PORT = mq_monitor_port;
	}
	public String getMQ_JMXMON_PORT() {
		return MQ_JMXMON_PORT;
	}
	public void setMQ_JMXMON_PORT(String mq_jmxmon_port) {
		MQ_JMXMON_PORT = mq_jmxmon_port;
	}
	public String getMQ_TCP_PORT() {
		return MQ_TCP_PORT;
	}
	public void setMQ_TCP_PORT(String mq_tcp_port) {
		MQ_TCP_PORT = mq_tcp_port;
	}
	public String getMQ_USER() {
		return MQ_USER;
	}
	public void setMQ_USER(String mq_user) {
		MQ_USER = mq_user;
	}
	public String getMQ_PASSWORD() {
		return MQ_PASSWORD;
	}
	public void setMQ_PASSWORD(String mq_password) {
		MQ_PASSWORD = mq_password;
	}
	public String getMONITOR_NAME() {
		return MONITOR_NAME;
	}
	public void setMONITOR_NAME(String monitor_name) {
		MONITOR_NAME = monitor_name;
	}
	


}
