/*
 * Holds the settings for one message-queue node as a serializable bean: the connection target and
 * destination, login and SSL details, delivery options such as persistence, priority and
 * expiration, failover and reconnect tuning, and a connection redelivery policy. Every field is
 * private and is reached only through its own getter and setter pair. Those accessors copy the
 * value straight in or out, with no other logic.
 */
package com.meltano.mq.client;

import java.io.Serializable;

/**
 * Serializable is implemented without a declared serialVersionUID, so the runtime derives the
 * stream version from the class layout; adding, removing or retyping a field stops earlier
 * serialized instances from being read back.
 */
public class MqNode implements Serializable{
	

	/**
	 * No field from here through RANDOMIZE has an initializer, so a new instance reads 0 for every
	 * int and null for every String until its setter runs.
	 */
	private String NODE_NAME;
	private String SERVER_URL;
	private int DEST_TYPE;
	private String DESTINATION;
    private	int USE_AUTH;
	private String USER_NAME;
	private String USER_PASSWORD;
	private String REMARK;
	private int NODE_ID;
	private int CA_ID;
	private int USE_SSL;
	private String SSL_DIRECTORY;
	private int ISVALIDATE;
	private int  ISPERSISTENT;
	private int  PRIORITY;
	/**
	 * EXPIRATION is the only delivery option held as a String; it is stored and returned exactly
	 * as given, with no parsing or range check in this class.
	 */
	private String  EXPIRATION;
	private int  USE_FAILOVER;
	private int  ReconnectDelay;
	private int  MAXRECONNECTDELAY;
	private int  USEEXPONENTIALBACKOFF;
	private int  BACKOFFMUTIPLER;
	private int  MAXRECONNECTTIMES;
	private int  RANDOMIZE;

    /**
     * Unlike the fields above, the con_ fields start with nonzero values, so a node whose
     * redelivery setters are never called still carries this policy.
     */
    private short  con_collisionAvoidancePercent = 15;//避免并发策略的百分比，默认为15
    private int  con_maximumRedeliveries=6;//重投递的最大次数，默认为6
    private long  con_initialRedeliveryDelay = 1000;//重投递的初始间隔时间，默认为1000
    private int  con_useCollisionAvoidance = 1;//是否启用connection的避免并发策略，默认为1
    private int  con_useExponentialBackOff = 1;//重投时间间隔的设置是否使用指数，默认为1
    private short  con_backOffMultiplier=5;//默认为5
	
	
	public String getNODE_NAME() {
		return NODE_NAME;
	}
	/**
	 * Setters assign directly, so null, empty or negative input is kept as is and the matching
	 * getter returns it unchanged.
	 */
	public void setNODE_NAME(String node_name) {
		NODE_NAME = node_name;
	}
	public String getSERVER_URL() {
		return SERVER_URL;
	}
	public void setSERVER_URL(String server_url) {
		SERVER_URL = server_url;
	}
	public int getDEST_TYPE() {
		return DEST_TYPE;
	}
	public void setDEST_TYPE(int dest_type) {
		DEST_TYPE = dest_type;
	}
	public String getDESTINATION() {
		return DESTINATION;
	}
	public void setDESTINATION(String destination) {
		DESTINATION = destination;
	}
	public int getUSE_AUTH() {
		return USE_AUTH;
	}
	public void setUSE_AUTH(int use_auth) {
		USE_AUTH = use_auth;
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
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String remark) {
		REMARK = remark;
	}
	public int getNODE_ID() {
		return NODE_ID;
	}
	public void setNODE_ID(int node_id) {
		NODE_ID = node_id;
	}
	public int getUSE_SSL() {
		return USE_SSL;
	}
	public void setUSE_SSL(int use_ssl) {
		USE_SSL = use_ssl;
	}
	public String getSSL_DIRECTORY() {
		return SSL_DIRECTORY;
	}
	public void setSSL_DIRECTORY(String ssl_directory) {
		SSL_DIRECTORY = ssl_directory;
	}
	public int getISVALIDATE() {
		return ISVALIDATE;
	}
	public void setISVALIDATE(int isvalidate) {
		ISVALIDATE = isvalidate;
	}
	public int getCA_ID() {
		return CA_ID;
	}
	public void setCA_ID(int ca_id) {
		CA_ID = ca_id;
	}
	public int getISPERSISTENT() {
		return ISPERSISTENT;
	}
	public void setISPERSISTENT(int ispersistent) {
		ISPERSISTENT = ispersistent;
	}
	public int getPRIORITY() {
		return PRIORITY;
	}
	public void setPRIORITY(int priority) {
		PRIORITY = priority;
	}
	public String getEXPIRATION() {
		return EXPIRATION;
	}
	public void setEXPIRATION(String expiration) {
		EXPIRATION = expiration;
	}
	public int getUSE_FAILOVER() {
		return USE_FAILOVER;
	}
	public void setUSE_FAILOVER(int use_failover) {
		USE_FAILOVER = use_failover;
	}
	/**
	 * ReconnectDelay keeps its mixed-case name, so its accessors are getReconnectDelay and
	 * setReconnectDelay rather than following the all-caps pattern of the neighbouring fields.
	 */
	public int getReconnectDelay() {
		return ReconnectDelay;
	}
	public void setReconnectDelay(int reconnectDelay) {
		ReconnectDelay = reconnectDelay;
	}
	public int getMAXRECONNECTDELAY() {
		return MAXRECONNECTDELAY;
	}
	public void setMAXRECONNECTDELAY(int maxreconnectdelay) {
		MAXRECONNECTDELAY = maxreconnectdelay;
	}
	public int getUSEEXPONENTIALBACKOFF() {
		return USEEXPONENTIALBACKOFF;
	}
	public void setUSEEXPONENTIALBACKOFF(int useexponentialbackoff) {
		USEEXPONENTIALBACKOFF = useexponentialbackoff;
	}
	/**
	 * BACKOFFMUTIPLER is spelled this way in the field and in both accessors, and any caller or
	 * property mapping must use the same spelling.
	 */
	public int getBACKOFFMUTIPLER() {
		return BACKOFFMUTIPLER;
	}
	public void setBACKOFFMUTIPLER(int backoffmutipler) {
		BACKOFFMUTIPLER = backoffmutipler;
	}
	public int getMAXRECONNECTTIMES() {
		return MAXRECONNECTTIMES;
	}
	public void setMAXRECONNECTTIMES(int maxreconnecttimes) {
		MAXRECONNECTTIMES = maxreconnecttimes;
	}
	public int getRANDOMIZE() {
		return RANDOMIZE;
	}
	public void setRANDOMIZE(int randomize) {
		RANDOMIZE = randomize;
	}

	public short getCon_collisionAvoidancePercent() {
		return con_collisionAvoidancePercent;
	}

	/**
	 * Takes a short, so an int variable must be cast before the call, and a cast value above 32767
	 * wraps to a negative number before it is stored.
	 */
	public void setCon_collisionAvoidancePercent(short con_collisionAvoidancePercent) {
		this.con_collisionAvoidancePercent = con_collisionAvoidancePercent;
	}
	public int getCon_maximumRedeliveries() {
		return con_maximumRedeliveries;
	}
	public void setCon_maximumRedeliveries(int con_maximumRedeliveries) {
		this.con_maximumRedeliveries = con_maximumRedeliveries;
	}
	public long getCon_initialRedeliveryDelay() {
		return con_initialRedeliveryDelay;
	}
	public void setCon_initialRedeliveryDelay(long con_initialRedeliveryDelay) {
		this.con_initialRedeliveryDelay = con_initialRedeliveryDelay;
	}
	public short getCon_backOffMultiplier() {
		return con_backOffMultiplier;
	}
	public void setCon_backOffMultiplier(short con_backOffMultiplier) {
		this.con_backOffMultiplier = con_backOffMultiplier;
	}

	public int getCon_useCollisionAvoidance() {
		return con_useCollisionAvoidance;
	}

	public void setCon_useCollisionAvoidance(int con_useCollisionAvoidance) {
		this.con_useCollisionAvoidance = con_useCollisionAvoidance;
	}

	public int getCon_useExponentialBackOff() {
		return con_useExponentialBackOff;
	}

	public void setCon_useExponentialBackOff(int con_useExponentialBackOff) {
		this.con_useExponentialBackOff = con_useExponentialBackOff;
	}
}
