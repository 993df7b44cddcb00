package com.meltano.activemq;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.web.LocalBrokerFacade;

/**
 * Web-console facade over a broker running in this JVM (the queue, topic and connection views need
 * the broker's JMX to be on), together with the LocalBean it was bound from, which carries the
 * broker's JMS url, user and password.
 */
public class WrapBrokerFacadeSupport extends LocalBrokerFacade {
	private final LocalBean localBean;

	public WrapBrokerFacadeSupport(BrokerService brokerService, LocalBean localBean) {
		super(brokerService);
		this.localBean = localBean;
	}

	public LocalBean getLocalBean() {
		return localBean;
	}
}
