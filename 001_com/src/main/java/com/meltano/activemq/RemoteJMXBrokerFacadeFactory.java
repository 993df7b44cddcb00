/*
 * Caches remote web-console facades in a static map keyed by trimmed host and port. Every caller
 * for the same connector shares one facade and its connection until removeBrokerFacade or reset
 * drops and shuts it down. Lookup and insertion happen together under the map's lock, and shutdown
 * runs after that lock is released.
 */
package com.meltano.activemq;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXServiceURL;

import org.apache.activemq.web.RemoteJMXBrokerFacade;
import org.apache.activemq.web.config.AbstractConfiguration;

/**
 * Keeps one RemoteJMXBrokerFacade per broker JMX connector (host:port). The facade connects
 * lazily, on its first query, to the connector that ActiveMQ's ManagementContext opens at
 * service:jmx:rmi:///jndi/rmi://host:port/jmxrmi.
 */
public class RemoteJMXBrokerFacadeFactory {
	private static final Map<String, RemoteJMXBrokerFacade> facades = new HashMap<String, RemoteJMXBrokerFacade>();

	private static String key(String ip, int port) {
		return ip.trim() + ":" + port;
	}

	public static RemoteJMXBrokerFacade getInstanceBrokerFacade(String ip, int port, String brokerName)
			throws BrokerFacadeException {
		// Rejects a blank host or a non-positive port before any key is built, so no such key ever
		// reaches the map.
		if (ip == null || ip.trim().length() == 0 || port <= 0)
			throw new BrokerFacadeException("Invalid JMX address of broker[" + brokerName + "]: " + ip + ":" + port);
		String key = key(ip, port);
		synchronized (facades) {
			RemoteJMXBrokerFacade facade = facades.get(key);
			// A cached facade keeps the broker name of the call that created it; the brokerName of
			// later calls is ignored.
			if (facade != null)
				return facade;
			final Collection<JMXServiceURL> jmxUrls;
			try {
				jmxUrls = Collections.singletonList(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + key + "/jmxrmi"));
			} catch (MalformedURLException e) {
				throw new BrokerFacadeException(e);
			}
			facade = new RemoteJMXBrokerFacade();
			facade.setBrokerName(brokerName);
			facade.setConfiguration(new AbstractConfiguration() {
				public Collection<JMXServiceURL> getJmxUrls() {
					return jmxUrls;
				}
			});
			// Put while the lock is still held, so two concurrent first calls for one connector
			// cannot create two facades.
			facades.put(key, facade);
			return facade;
		}
	}

	/**
	 * Drops the facade of the broker's JMX connector and closes its JMX connection.
	 */
	public static void removeBrokerFacade(WebConsoleBean bean) {
		// A null host could never have been cached, because getInstanceBrokerFacade rejects it.
		if (bean.getHostIp() == null)
			return;
		RemoteJMXBrokerFacade facade;
		synchronized (facades) {
			facade = facades.remove(key(bean.getHostIp(), bean.getJmxPort()));
		}
		// Shut down outside the lock, so closing a JMX connection does not hold up lookups of
		// other connectors.
		if (facade != null)
			facade.shutdown();
	}

	public static void reset() {
		List<RemoteJMXBrokerFacade> removed;
		synchronized (facades) {
			removed = new ArrayList<RemoteJMXBrokerFacade>(facades.values());
			// The values are copied and the map is cleared under the lock, and the copies are shut
			// down afterwards.
			facades.clear();
		}
		for (RemoteJMXBrokerFacade facade : removed)
			facade.shutdown();
	}
}
