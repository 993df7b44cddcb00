/*
 * Serializable bean that pairs a virtual node id with a real node id and a destination type and
 * name, through plain getters and setters with no checks. A new instance has both ids and
 * DESTINATION_TYPE at 0 and DESTINATION_NAME null.
 */
package com.meltano.mq.broker.bean;

import java.io.Serializable;

public class MQ_REAL_NODES  implements Serializable{
	private int VIRTUAL_NODEID;
	private int REAL_NODE_ID;
	private int DESTINATION_TYPE = 0;
	private String DESTINATION_NAME ;
	  public int getVIRTUAL_NODEID() {
	    return VIRTUAL_NODEID;
	  }
	  public void setVIRTUAL_NODEID( int virtual_nodeid) {
	    VIRTUAL_NODEID = virtual_nodeid;
	  }

	  public int getREAL_NODE_ID() {
	    return REAL_NODE_ID;
	  }
	  public void setREAL_NODE_ID(int real_node_id) {
	    REAL_NODE_ID = real_node_id;
	  }

	  public int getDESTINATION_TYPE() {
	    return DESTINATION_TYPE;
	  }
	  public void setDESTINATION_TYPE(int destination_type) {
	    DESTINATION_TYPE = destination_type;
	  }

	  public String getDESTINATION_NAME() {
	    return DESTINATION_NAME;
	  }
	  public void setDESTINATION_NAME(String destination_name) {
	    DESTINATION_NAME = destination_name;
	  }
	
}
