/*
 * Static helpers for a web console that keep a thread-shared cache of JMS ConnectionFactory
 * objects per client key, build uncached factories, and fetch remote JMX broker facades. Cache
 * creation uses a lock-free read and then a second check inside a lock on the map, so each key is
 * built once. getQueueMessages combines a facade and a cached factory to browse a queue named in
 * the request.
 */
package org.apache.activemq.web;

import com.meltano.activemq.BrokerFacadeException;
import com.meltano.activemq.RemoteJMXBrokerFacadeFactory;
import com.meltano.activemq.WebConsoleBean;
import com.meltano.mq.MQServiceException;

import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.servlet.http.HttpServletRequest;

import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.assemble.ProMap;

public class JMXBrokerFacade {
	/**
	 * Keys are a node name or "brokerurl|user"; values are the factories built from
	 * CMCJMSConnectionFactory.
	 */
	static Map<String, ConnectionFactory> mapCMCJMSConnectionFactory = new ConcurrentHashMap<String, ConnectionFactory>();

	public static final ProMap paramsConfMap = BaseSPIManager.getMapProperty("connection.params");
	public static final ProMap prefetchPolicyConfMap = BaseSPIManager.getMapProperty("connection.params.prefetchPolicy");

	/**
	 * A port that is present but non-numeric makes Integer.parseInt throw NumberFormatException to
	 * the caller.
	 */
	public static void clearMQServerInfo(String ip, String jmxport) {
		// a broker without a JMX port has no facade to clear
		if (jmxport == null || jmxport.trim().length() == 0)
			return;
		WebConsoleBean bean = new WebConsoleBean();
		bean.setHostIp(ip);
		bean.setJmxPort(Integer.parseInt(jmxport));
		RemoteJMXBrokerFacadeFactory.removeBrokerFacade(bean);
	}

	/**
	 * Returns null when the port is not numeric or the facade cannot be built, so callers must
	 * expect null.
	 */
	public static RemoteJMXBrokerFacade getInstanceRemoteJMXBrokerFacade(
			BaseClientHelper client) {
		try {
			return RemoteJMXBrokerFacadeFactory.getInstanceBrokerFacade(client
					.getIp(), Integer.parseInt(client.getPort()), client
					.getBrokerName());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (BrokerFacadeException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 测试远程mq
	 * 
	 * @param factory
	 * @return
	 */
	private static boolean testActiveMQConnectionFactory(
			ConnectionFactory factory) {
		// Reports true only if both a connection and a session could be created. The finally block
		// closes the session before the connection in either outcome.
		Connection connection = null;
		Session session = null;
		try {
			connection = factory.createConnection();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 获取当前系统部署地ActiveMQConnectionFactory
	 * 
	 * @param client
	 * @return
	 */
	public static ConnectionFactory getConnectionFactory(BaseClientHelper client) throws MQServiceException {
		return getConnectionFactory( client,  true);

	}

	/**
	 * With iscached false, a new factory is built on every call and never stored. A null user
	 * gives a key ending in "|null".
	 */
	public static ConnectionFactory getConnectionFactory(BaseClientHelper client,
			boolean iscached) throws MQServiceException {
		try {
			// helpers without a node (ClientHelper) are told apart by their broker url and user
			String key = client.getNodename() != null ? client.getNodename() : client.getBrokerurl() + "|" + client.getUser();
			if (!iscached) {
				CMCJMSConnectionFactory temp = new CMCJMSConnectionFactory(client);
				temp.afterPropertiesSet();
				return temp.getConectionFactory();
			}
			// This first read is done without the lock, so a hit costs no synchronisation.
			ConnectionFactory connfactory = mapCMCJMSConnectionFactory.get(key);
			if (connfactory != null)
				return connfactory;
			synchronized (mapCMCJMSConnectionFactory) {
				// The second check inside the lock stops two threads that both missed from each
				// building and storing a factory for the same key.
				connfactory = mapCMCJMSConnectionFactory.get(key);
				if (connfactory != null)
					return connfactory;
				CMCJMSConnectionFactory temp = new CMCJMSConnectionFactory(client);
				temp.afterPropertiesSet();
			connfactory = temp.getConectionFactory();
				mapCMCJMSConnectionFactory.put(key, connfactory);
				return connfactory;
			}
		} catch (Exception e) {
			// Any failure, including one from afterPropertiesSet, is wrapped so callers see only
			// MQServiceException.
			throw new MQServiceException(e);
		}

	}

	/**
	 * Builds a new factory from the URL and credentials on every call and never uses the cache.
	 */
	public static ConnectionFactory getInstanceActiveMQConnectionFactory(
			String brokerURL, String name, String password)
			throws MQServiceException {
		try {
			CMCJMSConnectionFactory temp = new CMCJMSConnectionFactory(brokerURL, name,
					password);
			temp.afterPropertiesSet();
			return temp.getConectionFactory();
		} catch (Exception e) {
			throw new MQServiceException(e);
		}
 
	}

	/**
	 * Returns null if browsing throws JMSException. The destination comes from the
	 * "JMSDestination" request parameter, and the facade may be null as described above.
	 */
	public static Enumeration getQueueMessages(HttpServletRequest request,
			BaseClientHelper client) throws MQServiceException {
		RemoteJMXBrokerFacade remoteJMXBrokerFacade = getInstanceRemoteJMXBrokerFacade(client);
		SessionPool sessionPool = new SessionPool();
		ConnectionFactory activeMQConnectionFactory = JMXBrokerFacade
				.getConnectionFactory(client);
		sessionPool.setConnectionFactory(activeMQConnectionFactory);
		QueueBrowseQuery queueBrowseQuery;
		try {
			queueBrowseQuery = new QueueBrowseQuery(remoteJMXBrokerFacade,
					sessionPool);
			String jMSDestination = request.getParameter("JMSDestination");
			queueBrowseQuery.setJMSDestination(jMSDestination);
			return queueBrowseQuery.getBrowser().getEnumeration();
		} catch (JMSException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void resetRemoteJMXBrokerFacade() {
		RemoteJMXBrokerFacadeFactory.reset();
	}

	public static void resetActiveMQConnectionFactory() {
		// Clearing under the same lock means it cannot interleave with a creation inside
		// getConnectionFactory. Factories already handed out keep working.
		synchronized (mapCMCJMSConnectionFactory) {
			mapCMCJMSConnectionFactory.clear();
		}
	}
}
