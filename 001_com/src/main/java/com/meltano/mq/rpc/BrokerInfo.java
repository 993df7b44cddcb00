/*
 * Holds a broker's id and display name as two strings behind plain getters and setters; being
 * Serializable, instances can be written out with Java serialization.
 */
package com.meltano.mq.rpc;

import java.io.Serializable;

public class BrokerInfo implements Serializable{
	private String brokerid;
	private String brokerName;
	public String getBrokerid() {
		return brokerid;
	}
	public void setBrokerid(String brokerid) {
		this.brokerid = brokerid;
	}
	public String getBrokerName() {
		return brokerName;
	}
	public void setBrokerName(String brokerName) {
		this.brokerName = brokerName;
	}
	
}
