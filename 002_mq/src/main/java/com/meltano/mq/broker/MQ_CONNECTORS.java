/*
 * Carries one mq_connectors row between MQ_CONNECTORSService and its callers as a serializable
 * bean; fields are read and written only through the paired getters and setters, which perform no
 * checks.
 */
package com.meltano.mq.broker;

import java.io.Serializable;

/**
 * Row bean for mq_connectors. Its field names match the column names so query results can be
 * mapped onto it. The insert and update in MQ_CONNECTORSService never write ISMONITOR.
 */
public class MQ_CONNECTORS implements Serializable {
	/**
	 * The list queries filter on this, so it decides under which broker a connector appears.
	 */
	private int BROKER_ID ;
	/**
	 * Filled from the mq_connectors sequence by MQ_CONNECTORSService.addNode; update, delete and
	 * lookup by id all match on it.
	 */
	private int CONNECTOR_ID ;
	private String CONNECTOR_URI;
	private String CONNECTOR_NAME;
	private String CON_PROTOCOL;
	private String CLUSTER_URI;
	/**
	 * No insert, update or list query names this column, so only the select * lookup by id can
	 * fill it.
	 */
	private String CONNECTOR_IP;
	/**
	 * Kept as text and bound with setString on insert and update.
	 */
	private String CONNECTOR_PORT;
	private int ISMONITOR;


	
	public int getBROKER_ID() {
		return BROKER_ID;
	}
	public void setBROKER_ID(int broker_id) {
		BROKER_ID = broker_id;
	}
	public int getCONNECTOR_ID() {
		return CONNECTOR_ID;
	}
	public void setCONNECTOR_ID(int connector_id) {
		CONNECTOR_ID = connector_id;
	}
	public String getCONNECTOR_URI() {
		return CONNECTOR_URI;
	}
	public void setCONNECTOR_URI(String connector_uri) {
		CONNECTOR_URI = connector_uri;
	}
	public String getCONNECTOR_NAME() {
		return CONNECTOR_NAME;
	}
	public void setCONNECTOR_NAME(String connector_name) {
		CONNECTOR_NAME = connector_name;
	}
	public String getCON_PROTOCOL() {
		return CON_PROTOCOL;
	}
	public void setCON_PROTOCOL(String con_protocol) {
		CON_PROTOCOL = con_protocol;
	}
	public String getCLUSTER_URI() {
		return CLUSTER_URI;
	}
	public void setCLUSTER_URI(String cluster_uri) {
		CLUSTER_URI = cluster_uri;
	}
	public String getCONNECTOR_IP() {
		return CONNECTOR_IP;
	}
	public void setCONNECTOR_IP(String cONNECTOR_IP) {
		CONNECTOR_IP = cONNECTOR_IP;
	}
	public String getCONNECTOR_PORT() {
		return CONNECTOR_PORT;
	}
	public void setCONNECTOR_PORT(String cONNECTOR_PORT) {
		CONNECTOR_PORT = cONNECTOR_PORT;
	}
	public int getISMONITOR() {
		return ISMONITOR;
	}
	public void setISMONITOR(int iSMONITOR) {
		ISMONITOR = iSMONITOR;
	}

	
}
