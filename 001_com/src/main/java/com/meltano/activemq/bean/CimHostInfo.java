/*
 * Plain serializable holder whose upper-case fields mirror the table's columns; its getters and
 * setters only read and write them.
 */
package com.meltano.activemq.bean;

import java.io.Serializable;

/**
 * Row of cim_hostinfo: a host known by its url.
 */
public class CimHostInfo implements Serializable {
	/**
	 * The value getMQCimHostInfo(url) looks a host up by.
	 */
	private String MACHINE_URL;
	private String MACHINE_UUID;
	private String MACHINE_NAME;
	/**
	 * Kept as text; nothing here checks its format.
	 */
	private String MACHINE_IP;

	public String getMACHINE_URL() {
		return MACHINE_URL;
	}
	public void setMACHINE_URL(String machine_url) {
		MACHINE_URL = machine_url;
	}
	public String getMACHINE_UUID() {
		return MACHINE_UUID;
	}
	public void setMACHINE_UUID(String machine_uuid) {
		MACHINE_UUID = machine_uuid;
	}
	public String getMACHINE_NAME() {
		return MACHINE_NAME;
	}
	public void setMACHINE_NAME(String machine_name) {
		MACHINE_NAME = machine_name;
	}
	public String getMACHINE_IP() {
		return MACHINE_IP;
	}
	public void setMACHINE_IP(String machine_ip) {
		MACHINE_IP = machine_ip;
	}
}
