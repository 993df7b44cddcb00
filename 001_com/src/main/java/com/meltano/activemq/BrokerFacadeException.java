package com.meltano.activemq;

/**
 * Checked exception of the broker facades and the monitor service. It is not an
 * MQServiceException, so callers can catch both.
 */
public class BrokerFacadeException extends Exception {

	public BrokerFacadeException(String message) {
		super(message);
	}

	public BrokerFacadeException(Throwable cause) {
		super(cause);
	}
}
