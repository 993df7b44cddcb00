/*
 * Serializable bean for a router server with an integer id and name and description strings;
 * accessors are unchecked, and a new instance has id 0 and null strings.
 */
package com.meltano.mq.broker.bean;

import java.io.Serializable;

public class RouterServer  implements Serializable{
   private int SERVER_ID;
   private String SERVER_NAME;
   private String SERVER_DESC;
	public int getSERVER_ID() {
		return SERVER_ID;
	}
	public void setSERVER_ID(int server_id) {
		SERVER_ID = server_id;
	}
	public String getSERVER_NAME() {
		return SERVER_NAME;
	}
	public void setSERVER_NAME(String server_name) {
		SERVER_NAME = server_name;
	}
	public String getSERVER_DESC() {
		return SERVER_DESC;
	}
	public void setSERVER_DESC(String server_desc) {
		SERVER_DESC = server_desc;
	}
}
