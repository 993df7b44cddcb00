package com.meltano.activemq;

import java.io.Serializable;

/**
 * A broker deployed on this machine: its registered name, the JMS url and the user it is monitored
 * with, whether it runs, and the figures collected from it while it runs.
 */
public class LocalBean implements Serializable {
	private String registerName;
	private String jmsUrl;
	private String jmsUser;
	private String jmsPassword;
	private boolean started;
	private CollectDataBean collectDataBean;

	public String getRegisterName() {
		return registerName;
	}
	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}
	public String getJmsUrl() {
		return jmsUrl;
	}
	public void setJmsUrl(String jmsUrl) {
		this.jmsUrl = jmsUrl;
	}
	public String getJmsUser() {
		return jmsUser;
	}
	public void setJmsUser(String jmsUser) {
		this.jmsUser = jmsUser;
	}
	public String getJmsPassword() {
		return jmsPassword;
	}
	public void setJmsPassword(String jmsPassword) {
		this.jmsPassword = jmsPassword;
	}
	public boolean isStarted() {
		return started;
	}
	public void setStarted(boolean started) {
		this.started = started;
	}
	public CollectDataBean getCollectDataBean() {
		return collectDataBean;
	}
	public void setCollectDataBean(CollectDataBean collectDataBean) {
		this.collectDataBean = collectDataBean;
	}

	// The password is masked.
	public String toString() {
		return "LocalBean[registerName=" + registerName + ", jmsUrl=" + jmsUrl + ", jmsUser=" + jmsUser
			+ ", jmsPassword=" + (jmsPassword == null ? null : "******") + ", started=" + started
			+ ", collectDataBean=" + collectDataBean + "]";
	}
}
