/*
 * Carries one broker's configuration as a mutable bean. It covers identity, persistence and store
 * limits, JMX and network addresses, SSL store paths and passwords, access and logging switches,
 * and child collections for connectors, memory, mirror tables, users, groups and routers. Every
 * accessor reads or writes its field directly, with no validation or copying, so objects passed in
 * or handed out stay shared with the caller. Fields without an initializer start as 0 or null, and
 * six fields have explicit starting values.
 */
package com.meltano.mq.broker;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import com.meltano.mq.MQHelper;

public class Broker implements Serializable{
	/**
	 * The Date is stored by reference, so changing that Date object after setCA_DATE also changes
	 * this broker's value.
	 */
	private Date CA_DATE;
	private int BROKER_ID;
	private String BROKER_NAME;
	private int IS_PERSISTENT;
	private int IS_USEMIRRQ;
	
	/**
	 * Memory, store and temp limits stay raw strings; nothing here parses them, so any unit suffix
	 * passes through exactly as given.
	 */
	private String MEM_MAXLIMIT;
	private String STORE_LIMITE;
	private String STORE_NAME;
	private String TEMP_LIMITE;
	
	private String SERVER_IP;
	/**
	 * JMX_PORT is a String, unlike the int JMX fields below, so a caller needing a number must
	 * convert it and handle bad input itself.
	 */
	private String JMX_PORT;
	private int JMX_CREATECON;
	private int JMX_CREMBSERVER;
	
	private int USE_CLUSTER;
	private String NC_NAME;
	private String NC_URI;
	private String DATADIRECTORY;
	
	private String PA_DATASOURCE ;
	
	private int USE_SSL;
	/**
	 * Store paths and passwords are plain non-transient strings, so they are kept in memory and
	 * written out whenever this Serializable bean is serialized.
	 */
	private String SSL_KS;
	private String SSL_KSPASSWORD;
	private String SSL_TS;
	
	private String SSL_DIRECTORY;
	private String SSL_TSPASSWORD;
	
	private int IS_USEJMX;
	private int NEEDSUPDATE;
	private int USE_AUTH;
	/**
	 * The explicit 0 equals the value an int field gets anyway; USE_LOG, SYNCONWRITE and
	 * CONDUITSUBSCRIPTIONS below do the same.
	 */
	private int USE_PERMISSION = 0;
	private int USE_LOG = 0;
	/**
	 * Starts as MQHelper.KAHA_PERSISTENT_TYPE, so a freshly constructed broker has that
	 * persistence type until setPERSISTENT_TYPE replaces it.
	 */
	private int PERSISTENT_TYPE = MQHelper.KAHA_PERSISTENT_TYPE;
	/**
	 * Starts as the string 20m; like the limits above, it is never parsed or checked here.
	 */
	private String MAXFILELENGTH = "20m";
	private int SYNCONWRITE = 0;
	private int CONDUITSUBSCRIPTIONS = 0;
	
	/**
	 * These child references stay null until their setters run, so callers must check for null
	 * before iterating.
	 */
	private List<MQ_CONNECTORS> mq_connectors;
	private MQ_MEM_CONF mq_mem_conf;
	private List<MQ_MIRROR_TABLE> mq_mirror_table;
	private List<MQUsers> mqUsers;
	private List<MQGroup> mqGroup;
	private MQ_ROUTERS mq_routers;
	
	/**
	 * Leaves every field at its initializer or Java default: for example, PERSISTENT_TYPE holds
	 * the KAHA constant, MAXFILELENGTH holds 20m, and every list is null.
	 */
	public Broker() {
	}
	public int getBROKER_ID() {
		return BROKER_ID;
	}
	public void setBROKER_ID(int brokerId) {
		BROKER_ID = brokerId;
	}
	public String getBROKER_NAME() {
		return BROKER_NAME;
	}
	public void setBROKER_NAME(String brokerName) {
		BROKER_NAME = brokerName;
	}
	public int getIS_PERSISTENT() {
		return IS_PERSISTENT;
	}
	public void setIS_PERSISTENT(int isPersistent) {
		IS_PERSISTENT = isPersistent;
	}
	public int getIS_USEMIRRQ() {
		return IS_USEMIRRQ;
	}
	public void setIS_USEMIRRQ(int isUsemirrq) {
		IS_USEMIRRQ = isUsemirrq;
	}
	public String getMEM_MAXLIMIT() {
		return MEM_MAXLIMIT;
	}
	public void setMEM_MAXLIMIT(String memMaxlimit) {
		MEM_MAXLIMIT = memMaxlimit;
	}
	public String getSTORE_LIMITE() {
		return STORE_LIMITE;
	}
	public void setSTORE_LIMITE(String storeLimite) {
		STORE_LIMITE = storeLimite;
	}
	public String getSTORE_NAME() {
		return STORE_NAME;
	}
	public void setSTORE_NAME(String storeName) {
		STORE_NAME = storeName;
	}
	public String getTEMP_LIMITE() {
		return TEMP_LIMITE;
	}
	public void setTEMP_LIMITE(String tempLimite) {
		TEMP_LIMITE = tempLimite;
	}
	public String getSERVER_IP() {
		return SERVER_IP;
	}
	public void setSERVER_IP(String serverIp) {
		SERVER_IP = serverIp;
	}
	public String getJMX_PORT() {
		return JMX_PORT;
	}
	public void setJMX_PORT(String jmxPort) {
		JMX_PORT = jmxPort;
	}
	public int getJMX_CREATECON() {
		return JMX_CREATECON;
	}
	public void setJMX_CREATECON(int jmxCreatecon) {
		JMX_CREATECON = jmxCreatecon;
	}
	 
	public int getUSE_CLUSTER() {
		return USE_CLUSTER;
	}
	public void setUSE_CLUSTER(int useCluster) {
		USE_CLUSTER = useCluster;
	}
	public String getNC_NAME() {
		return NC_NAME;
	}
	public void setNC_NAME(String ncName) {
		NC_NAME = ncName;
	}
	public String getNC_URI() {
		return NC_URI;
	}
	public void setNC_URI(String ncUri) {
		NC_URI = ncUri;
	}
	public String getDATADIRECTORY() {
		return DATADIRECTORY;
	}
	public void setDATADIRECTORY(String datadirectory) {
		DATADIRECTORY = datadirectory;
	}
	public String getPA_DATASOURCE() {
		return PA_DATASOURCE;
	}
	public void setPA_DATASOURCE(String paDatasource) {
		PA_DATASOURCE = paDatasource;
	}
	public int getUSE_SSL() {
		return USE_SSL;
	}
	public void setUSE_SSL(int useSsl) {
		USE_SSL = useSsl;
	}
	 
	public String getSSL_KSPASSWORD() {
		return SSL_KSPASSWORD;
	}
	public void setSSL_KSPASSWORD(String sslKspassword) {
		SSL_KSPASSWORD = sslKspassword;
	}
	public String getSSL_DIRECTORY() {
		return SSL_DIRECTORY;
	}
	public void setSSL_DIRECTORY(String sslDirectory) {
		SSL_DIRECTORY = sslDirectory;
	}
	public String getSSL_TSPASSWORD() {
		return SSL_TSPASSWORD;
	}
	public void setSSL_TSPASSWORD(String sslTspassword) {
		SSL_TSPASSWORD = sslTspassword;
	}
	public int getIS_USEJMX() {
		return IS_USEJMX;
	}
	public void setIS_USEJMX(int isUsejmx) {
		IS_USEJMX = isUsejmx;
	}
	public String getSSL_KS() {
		return SSL_KS;
	}
	public void setSSL_KS(String sslKs) {
		SSL_KS = sslKs;
	}
	public String getSSL_TS() {
		return SSL_TS;
	}
	public void setSSL_TS(String sslTs) {
		SSL_TS = sslTs;
	}
	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * broker's connectors.
	 */
	public List<MQ_CONNECTORS> getMq_connectors() {
		return mq_connectors;
	}
	/**
	 * Keeps the caller's list, not a copy; later edits the caller makes to that list show up here
	 * as well.
	 */
	public void setMq_connectors(List<MQ_CONNECTORS> mq_connectors) {
		this.mq_connectors = mq_connectors;
	}
	public MQ_MEM_CONF getMq_mem_conf() {
		return mq_mem_conf;
	}
	public void setMq_mem_conf(MQ_MEM_CONF mq_mem_conf) {
		this.mq_mem_conf = mq_mem_conf;
	}
	public List<MQ_MIRROR_TABLE> getMq_mirror_table() {
		return mq_mirror_table;
	}
	public void setMq_mirror_table(List<MQ_MIRROR_TABLE> mq_mirror_table) {
		this.mq_mirror_table = mq_mirror_table;
	}
	
	public List<MQUsers> getMqUsers() {
		return mqUsers;
	}
	public void setMqUsers(List<MQUsers> mqUsers) {
		this.mqUsers = mqUsers;
	}
	
	public List<MQGroup> getMqGroup() {
		return mqGroup;
	}
	public void setMqGroup(List<MQGroup> mqGroup) {
		this.mqGroup = mqGroup;
	}
	public MQ_ROUTERS getMq_routers() {
		return mq_routers;
	}
	public void setMq_routers(MQ_ROUTERS mq_routers) {
		this.mq_routers = mq_routers;
	}
	public int getNEEDSUPDATE() {
		return NEEDSUPDATE;
	}
	public void setNEEDSUPDATE(int needsupdate) {
		NEEDSUPDATE = needsupdate;
	}
	public Date getCA_DATE() {
		return CA_DATE;
	}
	public void setCA_DATE(Date ca_date) {
		CA_DATE = ca_date;
	}
	public int getJMX_CREMBSERVER() {
		return JMX_CREMBSERVER;
	}
	public void setJMX_CREMBSERVER(int jmx_crembserver) {
		JMX_CREMBSERVER = jmx_crembserver;
	}
	public int getUSE_AUTH() {
		return USE_AUTH;
	}
	public void setUSE_AUTH(int use_auth) {
		USE_AUTH = use_auth;
	}
	public int getUSE_PERMISSION() {
		return USE_PERMISSION;
	}
	public void setUSE_PERMISSION(int use_permission) {
		USE_PERMISSION = use_permission;
	}
	
	public int getUSE_LOG() {
		return USE_LOG;
	}
	public void setUSE_LOG(int use_log) {
		USE_LOG = use_log;
	}
	public int getPERSISTENT_TYPE() {
		return PERSISTENT_TYPE;
	}
	/**
	 * Any int is accepted; nothing ties the value to the MQHelper persistence constants.
	 */
	public void setPERSISTENT_TYPE(int persistent_type) {
		PERSISTENT_TYPE = persistent_type;
	}
	public String getMAXFILELENGTH() {
		return MAXFILELENGTH;
	}
	/**
	 * Any string, including null, replaces the 20m starting value without a check.
	 */
	public void setMAXFILELENGTH(String maxfilelength) {
		MAXFILELENGTH = maxfilelength;
	}
	public int getSYNCONWRITE() {
		return SYNCONWRITE;
	}
	public void setSYNCONWRITE(int synconwrite) {
		SYNCONWRITE = synconwrite;
	}
	public int getCONDUITSUBSCRIPTIONS() {
		return CONDUITSUBSCRIPTIONS;
	}
	public void setCONDUITSUBSCRIPTIONS(int conduitsubscriptions) {
		CONDUITSUBSCRIPTIONS = conduitsubscriptions;
	}
	
}
