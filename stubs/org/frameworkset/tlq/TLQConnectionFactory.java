/*
 * Stand-in: the TongLINK/Q client library can't be had. This factory keeps the constructor of the
 * real one and hands every connection on to an ActiveMQ connection factory for the node's URL.
 */
package org.frameworkset.tlq;

import java.util.Map;

import org.frameworkset.mq.AMQConnectionFactory;

public class TLQConnectionFactory extends AMQConnectionFactory {

	public TLQConnectionFactory(String connectURI, String username, String password, boolean usepool,
			boolean useSSL, String keyStore, String keyStorePassword, String trustStore,
			String trustStorePassword, Map params) {
		super(connectURI, username, password, usepool, useSSL, keyStore, keyStorePassword, trustStore,
				trustStorePassword, params);
	}
}
