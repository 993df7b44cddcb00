/*
 * Serializable bean with no logic, holding one router record: an int id, an int owner with a
 * string owner type, a name, a string ROUTER_REGULAR, an int ISVALID, an IMPORTCLASS name and an
 * int ORDERBY value, each with a getter and setter.
 */
package com.meltano.mq.broker;

import java.io.Serializable;

public class MQ_ROUTERS implements Serializable{

	private int ROUTER_ID;
	private int OWNER;
	private String OWNER_TYPE;
	private String ROUTER_NAME;
	private String ROUTER_REGULAR;
	private int ISVALID;
	private String IMPORTCLASS;
	private int ORDERBY;
	public int getORDERBY() {
		return ORDERBY;
	}
	/**
	 * The parameter shares the field's name, so this. is needed to assign the field rather than
	 * the parameter.
	 */
	public void setORDERBY(int ORDERBY) {
		this.ORDERBY = ORDERBY;
	}

	
	public int getROUTER_ID() {
		return ROUTER_ID;
	}
	public void setROUTER_ID(int router_id) {
		ROUTER_ID = router_id;
	}
	public String getROUTER_NAME() {
		return ROUTER_NAME;
	}
	public void setROUTER_NAME(String router_name) {
		ROUTER_NAME = router_name;
	}
	public String getROUTER_REGULAR() {
		return ROUTER_REGULAR;
	}
	public void setROUTER_REGULAR(String router_regular) {
		ROUTER_REGULAR = router_regular;
	}
	public int getISVALID() {
		return ISVALID;
	}
	public void setISVALID(int isvalid) {
		ISVALID = isvalid;
	}
	public String getIMPORTCLASS() {
		return IMPORTCLASS;
	}
	public void setIMPORTCLASS(String importclass) {
		IMPORTCLASS = importclass;
	}
	public int getOWNER() {
		return OWNER;
	}
	public void setOWNER(int owner) {
		OWNER = owner;
	}
	public String getOWNER_TYPE() {
		return OWNER_TYPE;
	}
	public void setOWNER_TYPE(String owner_type) {
		OWNER_TYPE = owner_type;
	}
	
	
	
}
