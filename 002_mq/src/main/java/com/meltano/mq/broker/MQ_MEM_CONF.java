/*
 * Carries one mq_mem_conf row as a serializable bean with plain getters and setters, through which
 * MQ_MEM_CONFService reads and writes every field.
 */
package com.meltano.mq.broker;

import java.io.Serializable;

public class MQ_MEM_CONF implements Serializable {
    /**
     * Set from the mq_mem_conf sequence by addNode; update, delete and lookup by id all match on
     * it.
     */
    private int CONFIG_ID;
    private int BROKER_ID;
    /**
     * The three-argument checkMenName limits name checks to this value.
     */
    private int OBJECT_TYPE;
    private String OBJECT_NAME;
    /**
     * Held as text and bound with setString.
     */
    private String MEM_LIMIT;
    private String DEAD_PREFIX;
    /**
     * Defaults to 1, so a bean that never sets this field is inserted with 1.
     */
    private int PRODUCERFLOWCONTROL = 1;
	public int getCONFIG_ID() {
		return CONFIG_ID;
	}
	public void setCONFIG_ID(int config_id) {
		CONFIG_ID = config_id;
	}
	public int getBROKER_ID() {
		return BROKER_ID;
	}
	public void setBROKER_ID(int broker_id) {
		BROKER_ID = broker_id;
	}
	public int getOBJECT_TYPE() {
		return OBJECT_TYPE;
	}
	public void setOBJECT_TYPE(int object_type) {
		OBJECT_TYPE = object_type;
	}
	public String getOBJECT_NAME() {
		return OBJECT_NAME;
	}
	public void setOBJECT_NAME(String object_name) {
		OBJECT_NAME = object_name;
	}
	public String getMEM_LIMIT() {
		return MEM_LIMIT;
	}
	public void setMEM_LIMIT(String mem_limit) {
		MEM_LIMIT = mem_limit;
	}
	public String getDEAD_PREFIX() {
		return DEAD_PREFIX;
	}
	public void setDEAD_PREFIX(String dead_prefix) {
		DEAD_PREFIX = dead_prefix;
	}
	public int getPRODUCERFLOWCONTROL() {
		return PRODUCERFLOWCONTROL;
	}
	public void setPRODUCERFLOWCONTROL(int producerflowcontrol) {
		PRODUCERFLOWCONTROL = producerflowcontrol;
	}


}
