package com.meltano.activemq;

import java.io.Serializable;

/**
 * Host and JMX connector port of a broker, as RemoteJMXBrokerFacadeFactory keys its facades.
 */
public class WebConsoleBean implements Serializable {
	private String hostIp;
	private int jmxPort;

	public String getHostIp() {
		return hostIp;
	}
	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}
	public int getJmxPort() {
		return jmxPort;
	}
	public void setJmxPort(int jmxPort) {
		this.jmxPort = jmxPort;
	}
}
