/*
 * Serializable bean for one virtual node: broker id, name, node id and three int settings
 * (NODE_TYPE, COPYMESSAGE, FORWARDONLY). Each field has a getter and setter pair that stores any
 * value as given.
 */
package com.meltano.mq.broker.bean;

import java.io.Serializable;

public class MQ_VIRTUAL_NODES  implements Serializable{
	private int BROKER_ID ;
	private String NODE_NAME;
	private int VIRTUAL_NODEID;
	private int NODE_TYPE =0;
	/**
	 * COPYMESSAGE and FORWARDONLY are plain ints, not booleans, so a value other than 0 or 1 is
	 * kept as set; the explicit 0 is the same as the int default.
	 */
	private int COPYMESSAGE = 0;
	private int FORWARDONLY = 0;
	  public int getBROKER_ID() {
	    return BROKER_ID;
	  }
	  public void setBROKER_ID( int broker_id) {
	    BROKER_ID = broker_id;
	  }

	  public String getNODE_NAME() {
	    return NODE_NAME;
	  }
	  public void setNODE_NAME( String node_name) {
	    NODE_NAME = node_name;
	  }

	  public int getVIRTUAL_NODEID() {
	    return VIRTUAL_NODEID;
	  }
	  public void setVIRTUAL_NODEID(int virtual_nodeid) {
	    VIRTUAL_NODEID = virtual_nodeid;
	  }

	  public int getNODE_TYPE() {
	    return NODE_TYPE;
	  }
	  public void setNODE_TYPE(int node_type) {
	    NODE_TYPE = node_type;
	  }

	  public int getCOPYMESSAGE() {
	    return COPYMESSAGE;
	  }
	  public void setCOPYMESSAGE(int copymessage) {
	    COPYMESSAGE = copymessage;
	  }

	  public int getFORWARDONLY() {
	    return FORWARDONLY;
	  }
	  public void setFORWARDONLY(int forwardonly) {
	    FORWARDONLY = forwardonly;
	  }

}
