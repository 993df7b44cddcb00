package com.meltano.mq.client;

import java.io.Serializable;

/**
 * Serializable bean whose property names match mq_node column names in upper case. It covers the
 * node's connection, authentication, SSL and message-default columns, but not the reconnect or
 * redelivery settings.
 */
public class MqRouterNode  implements Serializable{
	private String NODE_NAME;
	private String SERVER_URL;
	private int DEST_TYPE;
	private String DESTINATION;
	private int USE_AUTH;
	private String USER_NAME;
	private String USER_PASSWORD;
	private String REMARK;
	/**
	 * Defaults to 0 until set, so a bean that was never populated reports node id 0.
	 */
	private int NODE_ID;
	/**
	 * As an int, an unset CA id reads as 0, not null.
	 */
	private int CA_ID;
	private int USE_SSL;
	private String SSL_DIRECTORY;
	/**
	 * Held as an int, not a boolean, so any integer value can pass through unchanged.
	 */
	private int ISVALIDATE;
	private int ISPERSISTENT;
	private int PRIORITY;
	/**
	 * Expiration is kept as a String, so no numeric parsing or range check happens here.
	 */
	private String EXPIRATION;

	/**
	 * @return 返回 nODE_NAME
	 */
	public String getNODE_NAME() {
		return this.NODE_NAME;
	}

	/**
	 * @param node_name
	 *            要设置的 nODE_NAME
	 */
	public void setNODE_NAME(String node_name) {
		this.NODE_NAME = node_name;
	}

	/**
	 * @return 返回 sERVER_URL
	 */
	public String getSERVER_URL() {
		return this.SERVER_URL;
	}

	/**
	 * @param server_url
	 *            要设置的 sERVER_URL
	 */
	public void setSERVER_URL(String server_url) {
		this.SERVER_URL = server_url;
	}

	/**
	 * @return 返回 dEST_TYPE
	 */
	public int getDEST_TYPE() {
		return this.DEST_TYPE;
	}

	/**
	 * @param dest_type
	 *            要设置的 dEST_TYPE
	 */
	public void setDEST_TYPE(int dest_type) {
		this.DEST_TYPE = dest_type;
	}

	/**
	 * @return 返回 dESTINATION
	 */
	public String getDESTINATION() {
		return this.DESTINATION;
	}

	/**
	 * @param destination
	 *            要设置的 dESTINATION
	 */
	public void setDESTINATION(String destination) {
		this.DESTINATION = destination;
	}

	/**
	 * @return 返回 uSE_AUTH
	 */
	public int getUSE_AUTH() {
		return this.USE_AUTH;
	}

	/**
	 * @param use_auth
	 *            要设置的 uSE_AUTH
	 */
	public void setUSE_AUTH(int use_auth) {
		this.USE_AUTH = use_auth;
	}

	/**
	 * @return 返回 uSER_NAME
	 */
	public String getUSER_NAME() {
		return this.USER_NAME;
	}

	/**
	 * @param user_name
	 *            要设置的 uSER_NAME
	 */
	public void setUSER_NAME(String user_name) {
		this.USER_NAME = user_name;
	}

	/**
	 * @return 返回 uSER_PASSWORD
	 */
	public String getUSER_PASSWORD() {
		return this.USER_PASSWORD;
	}

	/**
	 * @param user_password
	 *            要设置的 uSER_PASSWORD
	 */
	public void setUSER_PASSWORD(String user_password) {
		this.USER_PASSWORD = user_password;
	}

	/**
	 * @return 返回 rEMARK
	 */
	public String getREMARK() {
		return this.REMARK;
	}

	/**
	 * @param remark
	 *            要设置的 rEMARK
	 */
	public void setREMARK(String remark) {
		this.REMARK = remark;
	}

	/**
	 * @return 返回 nODE_ID
	 */
	public int getNODE_ID() {
		return this.NODE_ID;
	}

	/**
	 * @param node_id
	 *            要设置的 nODE_ID
	 */
	public void setNODE_ID(int node_id) {
		this.NODE_ID = node_id;
	}

	/**
	 * @return 返回 uSE_SSL
	 */
	public int getUSE_SSL() {
		return this.USE_SSL;
	}

	/**
	 * @param use_ssl
	 *            要设置的 uSE_SSL
	 */
	public void setUSE_SSL(int use_ssl) {
		this.USE_SSL = use_ssl;
	}

	/**
	 * @return 返回 sSL_DIRECTORY
	 */
	public String getSSL_DIRECTORY() {
		return this.SSL_DIRECTORY;
	}

	/**
	 * @param ssl_directory
	 *            要设置的 sSL_DIRECTORY
	 */
	public void setSSL_DIRECTORY(String ssl_directory) {
		this.SSL_DIRECTORY = ssl_directory;
	}

	/**
	 * @return 返回 iSVALIDATE
	 */
	public int getISVALIDATE() {
		return this.ISVALIDATE;
	}

	/**
	 * @param isvalidate
	 *            要设置的 iSVALIDATE
	 */
	public void setISVALIDATE(int isvalidate) {
		this.ISVALIDATE = isvalidate;
	}

	/**
	 * @return 返回 cA_ID
	 */
	public int getCA_ID() {
		return this.CA_ID;
	}

	/**
	 * @param ca_id
	 *            要设置的 cA_ID
	 */
	public void setCA_ID(int ca_id) {
		this.CA_ID = ca_id;
	}

	/**
	 * @return 返回 iSPERSISTENT
	 */
	public int getISPERSISTENT() {
		return this.ISPERSISTENT;
	}

	/**
	 * @param ispersistent
	 *            要设置的 iSPERSISTENT
	 */
	public void setISPERSISTENT(int ispersistent) {
		this.ISPERSISTENT = ispersistent;
	}

	/**
	 * @return 返回 pRIORITY
	 */
	public int getPRIORITY() {
		return this.PRIORITY;
	}

	/**
	 * @param priority
	 *            要设置的 pRIORITY
	 */
	public void setPRIORITY(int priority) {
		this.PRIORITY = priority;
	}

	/**
	 * @return 返回 eXPIRATION
	 */
	public String getEXPIRATION() {
		return this.EXPIRATION;
	}

	/**
	 * @param expiration
	 *            要设置的 eXPIRATION
	 */
	public void setEXPIRATION(String expiration) {
		this.EXPIRATION = expiration;
	}

}
