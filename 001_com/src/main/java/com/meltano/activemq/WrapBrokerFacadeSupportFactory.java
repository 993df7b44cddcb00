package com.meltano.activemq;

import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;

/**
 * Keeps one WrapBrokerFacadeSupport per broker name for the brokers started in this JVM, which
 * ActiveMQ's BrokerRegistry knows by name while they run.
 */
public class WrapBrokerFacadeSupportFactory {
	private static final Map<String, WrapBrokerFacadeSupport> facades = new HashMap<String, WrapBrokerFacadeSupport>();

	/**
	 * Returns the facade bound for the broker. Throws when none is bound, or when the broker it
	 * wraps has stopped or been replaced by a restart; such a facade is dropped.
	 */
	public static WrapBrokerFacadeSupport localLookup(String brokerName) throws BrokerFacadeException {
		synchronized (facades) {
			WrapBrokerFacadeSupport facade = facades.get(brokerName);
			if (facade == null)
				throw new BrokerFacadeException("No broker facade bound for broker[" + brokerName + "].");
			if (facade.getBrokerService() != lookupBrokerService(brokerName)) {
				facades.remove(brokerName);
				throw new BrokerFacadeException("Broker[" + brokerName + "] stopped since its facade was bound.");
			}
			return facade;
		}
	}

	/**
	 * Binds a facade for the running broker named by localBean.getRegisterName(), replacing any
	 * facade bound before under that name.
	 */
	public static WrapBrokerFacadeSupport bind(LocalBean localBean) throws BrokerFacadeException {
		String brokerName = localBean == null ? null : localBean.getRegisterName();
		if (brokerName == null)
			throw new BrokerFacadeException("Cannot bind a broker facade without a broker name: " + localBean);
		BrokerService brokerService = lookupBrokerService(brokerName);
		if (brokerService == null)
			throw new BrokerFacadeException("Broker[" + brokerName + "] is not running in this JVM.");
		WrapBrokerFacadeSupport facade = new WrapBrokerFacadeSupport(brokerService, localBean);
		synchronized (facades) {
			facades.put(brokerName, facade);
		}
		return facade;
	}

	public static void unbind(String brokerName) {
		synchronized (facades) {
			facades.remove(brokerName);
		}
	}

	// Exact names only: BrokerRegistry.lookup would hand out another broker for "localhost".
	// BrokerService.setBrokerName replaces the characters outside [a-zA-Z0-9._-:] with '_', so a
	// name as registered in mq_broker is tried that way too.
	private static BrokerService lookupBrokerService(String brokerName) {
		BrokerRegistry registry = BrokerRegistry.getInstance();
		BrokerService brokerService;
		synchronized (registry.getRegistryMutext()) {
			brokerService = registry.getBrokers().get(brokerName);
			if (brokerService == null)
				brokerService = registry.getBrokers().get(brokerName.replaceAll("[^a-zA-Z0-9\\.\\_\\-\\:]", "_").trim());
		}
		return brokerService != null && brokerService.isStarted() ? brokerService : null;
	}
}
