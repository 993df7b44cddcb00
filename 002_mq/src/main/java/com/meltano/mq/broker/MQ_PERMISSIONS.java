/*
 * Serializable bean for one access permission: a resource type and name, an operation, a group
 * type and name, the granting author, the grant date as java.sql.Date, and a broker id held as a
 * string. Besides plain accessors, two overloads take a code and return a Chinese display label.
 */
package com.meltano.mq.broker;

import java.io.Serializable;
import java.sql.Date;

public class MQ_PERMISSIONS implements Serializable{
	/**
	 * Defaults are "queue", "group" and "admin" until a setter replaces them.
	 */
	private String RESOURCE_TYPE = "queue";
	private String RES_NAME;
	private String RES_OP;
	private String GROUP_TYPE = "group";
	private String GROUP_NAME;
	private String AUTHOR = "admin";
	private Date AUTH_DATE;
	private String BROKER_ID;
	/**
	 * "queue" gives the label for queue; any other value, null included, gives the label for
	 * topic.
	 */
	public String getRESOURCE_TYPE(String type) {
		if("queue".equals(type)){
			return "队列";
		}else{
			return "主题";
		}
	}
	/**
	 * "read" maps to receive and "write" to send; everything else, null included, maps to manage.
	 */
	public String getRES_OP(String op) {
		if("read".equals(op)){
			return "接收";
		}else if("write".equals(op)){
			return "发送";
		}else{
			return "管理";
		}
	}
	public String getRESOURCE_TYPE() {
		return RESOURCE_TYPE;
	}
	public void setRESOURCE_TYPE(String resource_type) {
		RESOURCE_TYPE = resource_type;
	}
	public String getRES_NAME() {
		return RES_NAME;
	}
	public void setRES_NAME(String res_name) {
		RES_NAME = res_name;
	}
	public String getRES_OP() {
		return RES_OP;
	}
	public void setRES_OP(String res_op) {
		RES_OP = res_op;
	}
	public String getGROUP_TYPE() {
		return GROUP_TYPE;
	}
	public void setGROUP_TYPE(String group_type) {
		GROUP_TYPE = group_type;
	}
	public String getGROUP_NAME() {
		return GROUP_NAME;
	}
	public void setGROUP_NAME(String group_name) {
		GROUP_NAME = group_name;
	}
	public String getAUTHOR() {
		return AUTHOR;
	}
	public void setAUTHOR(String author) {
		AUTHOR = author;
	}
	public Date getAUTH_DATE() {
		return AUTH_DATE;
	}
	public void setAUTH_DATE(Date auth_date) {
		AUTH_DATE = auth_date;
	}
	public String getBROKER_ID() {
		return BROKER_ID;
	}
	public void setBROKER_ID(String broker_id) {
		BROKER_ID = broker_id;
	}
	
	
}
