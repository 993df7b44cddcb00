/*
 * Keeps one MQHelper per broker id in a static synchronized map and starts, stops and tests either
 * the broker or its Camel context through it, by id or by broker name. Lookups create and cache a
 * helper on first use, so every call for an id reaches the same instance. The ByName variants
 * first resolve the id with BrokerServerService and turn its checked MQServiceException into the
 * unchecked MQTransformException. queryBrokers lists cached helpers that report being started, and
 * main starts the RPC services before any broker.
 */
package com.meltano.mq;

import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.BrokerServerService;
import com.meltano.mq.rpc.BrokerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.activemq.web.JMXBrokerFacade;
import org.apache.camel.CamelContext;
import org.frameworkset.spi.remote.RPCHelper;

public class MQHelperFactory {

	/**
	 * No method removes an entry, so a stopped broker's helper stays cached and is reused by the
	 * next start.
	 */
	private static Map<String,MQHelper> MQHelpers = Collections.synchronizedMap(new HashMap<String,MQHelper>());
	
	/**
	 * Guards only creation; the first read of each lookup goes to the synchronized map without it.
	 */
	private static final Object lock = new Object();
	/**
	 * Double-checked lookup: the unlocked get serves the common case. The second get under the
	 * lock stops two threads that both missed from each storing a helper, so a single MQHelper is
	 * kept per id.
	 */
	public static MQHelper getMQHelper(String brokerid) {
		MQHelper mqHelper = MQHelpers.get(brokerid);
		if (mqHelper != null)
			return mqHelper;
		synchronized (lock) {
			mqHelper = MQHelpers.get(brokerid);
			if (mqHelper != null)
				return mqHelper;
			mqHelper = new MQHelper(brokerid);
			MQHelpers.put(brokerid, mqHelper);
			return mqHelper;
		}
	}

	/**
	 * Same lookup as getMQHelper, so asking for the user name of an unknown id creates and caches
	 * its helper.
	 */
	public static String getMQUserName(String brokerid)
	{
		MQHelper mqHelper = MQHelpers.get(brokerid);
		if(mqHelper != null)
			return mqHelper.getUserName();
		synchronized (lock) {
			mqHelper = MQHelpers.get(brokerid);
			if (mqHelper != null)
				return mqHelper.getUserName();
			mqHelper = new MQHelper(brokerid);
			MQHelpers.put(brokerid, mqHelper);
		}
		// Reached only after this thread created the helper; the getter runs outside the lock.
		return mqHelper.getUserName();
	}
	
/**
 * Same create-on-miss lookup as getMQUserName, returning the password instead.
 */
public static String getMQUserPassword(String brokerid)
{
	MQHelper mqHelper = MQHelpers.get(brokerid);
	if(mqHelper != null)
		return mqHelper.getPassword();
	synchronized (lock) {
		mqHelper = MQHelpers.get(brokerid);
		if (mqHelper != null)
			return mqHelper.getPassword();
		mqHelper = new MQHelper(brokerid);
		MQHelpers.put(brokerid, mqHelper);
	}
	return mqHelper.getPassword();
}
	
	/**
	 * start is called on the cached helper, or on one created just now for an id not seen before.
	 */
	public static void startMQServer(String brokerid) {
		MQHelper mqHelper = getMQHelper(brokerid);
		 
		if (mqHelper != null)
			mqHelper.start();
		else
			throw new MQTransformException("Start MQServer failed: broker[" + brokerid + "] not exist.");
	}

	public static void startMQServerCamel(String brokerid) {
		MQHelper mqHelper = getMQHelper(brokerid);
		if (mqHelper != null)
			mqHelper.startCamel();
		else
			throw new MQTransformException("Start MQServer failed: broker[" + brokerid + "] not exist.");
	}

	/**
	 * A MQServiceException from resolving the name is wrapped, cause included, in
	 * MQTransformException.
	 */
	public static void startMQServerByName(String brokerName) {
		BrokerServerService service = new BrokerServerService();
		try {
			String brokerid = service.getBrokerId(brokerName);
			MQHelper mqHelper = getMQHelper(brokerid);
			if (mqHelper != null)
				mqHelper.start();
			else
				throw new MQTransformException("Start MQServer failed: broker["
						+ brokerid + "] not exist.");
		} catch (MQServiceException e) {
			throw new MQTransformException(e);
		}
	}

	public static void startMQServerCamelByName(String brokerName) {
		BrokerServerService service = new BrokerServerService();
		try {
			String brokerid = service.getBrokerId(brokerName);
			MQHelper mqHelper = getMQHelper(brokerid);
			if (mqHelper != null)
				mqHelper.startCamel();
			else
				throw new MQTransformException("Start MQServer failed: broker["
						+ brokerid + "] not exist.");
		} catch (MQServiceException e) {
			throw new MQTransformException(e);
		}
	}

	/**
	 * 停止JMS
	 * @param brokerid
	 * @throws MQServiceException
	 */
	public static void stopMQServer(String brokerid) throws MQServiceException {
		MQHelper mqHelper = getMQHelper(brokerid);
		if (mqHelper != null)
			mqHelper.stop();
		else
			throw new MQTransformException("Start MQServer failed: broker[" + brokerid + "] not exist.");
		
		// After the helper stops, the broker record is loaded by id and its server IP and JMX port
		// go to JMXBrokerFacade.clearMQServerInfo. A MQServiceException from this lookup reaches
		// the caller unwrapped, unlike in stopMQServerByName.
		BrokerServerService service = new BrokerServerService();
		Broker broker =  service.getBrokerByID(brokerid);
		JMXBrokerFacade.clearMQServerInfo(broker.getSERVER_IP(), broker.getJMX_PORT());
	}

	/**
	 * 停止CAMEL
	 * @param brokerid
	 */
	public static void stopMQServerCamel(String brokerid) {
		MQHelper mqHelper = getMQHelper(brokerid);
		if (mqHelper != null)
			mqHelper.stopCamel();
		else
			throw new MQTransformException("Start MQServer failed: broker["
					+ brokerid + "] not exist.");
	}

	public static void stopMQServerByName(String brokerName) {
		BrokerServerService service = new BrokerServerService();
		try {
			String brokerid = service.getBrokerId(brokerName);
			MQHelper mqHelper = getMQHelper(brokerid);
			if (mqHelper != null)
				mqHelper.stop();
			else
				throw new MQTransformException("Start MQServer failed: broker["
						+ brokerid + "] not exist.");
			// Same clean-up as stopMQServer, but inside the try so a failed lookup is wrapped.
			Broker broker =  service.getBrokerByID(brokerid);
			JMXBrokerFacade.clearMQServerInfo(broker.getSERVER_IP(), broker.getJMX_PORT());
		} catch (MQServiceException e) {
			throw new MQTransformException(e);
		}
	}

	public static void stopMQServerCamelByName(String brokerName) {
		BrokerServerService service = new BrokerServerService();
		try {
			String brokerid = service.getBrokerId(brokerName);
			MQHelper mqHelper = getMQHelper(brokerid);
			if (mqHelper != null)
				mqHelper.stopCamel();
			else
				throw new MQTransformException("Start MQServer failed: broker["
						+ brokerid + "] not exist.");
		} catch (MQServiceException e) {
			throw new MQTransformException(e);
		}
	}

	public static void testMQServer(String brokerid) {
		MQHelper mqHelper = getMQHelper(brokerid);
		if (mqHelper != null)
			mqHelper.test();
		else
			throw new MQTransformException("Test MQServer failed: broker["
					+ brokerid + "] not started.");
	}

	public static void testMQServerCamel(String brokerid) {
		MQHelper mqHelper = getMQHelper(brokerid);
		if (mqHelper != null)
			mqHelper.testCamel();
		else
			throw new MQTransformException("Test MQServerCamel failed: broker["
					+ brokerid + "] not started.");
	}
	
	/**
	 * Unlike the start and stop ByName methods, only the message of the MQServiceException is
	 * kept; its cause is not attached.
	 */
	public static void testMQServerByName(String brokerName)
	{
		BrokerServerService service = new BrokerServerService();
		try {
			String brokerid = service.getBrokerId(brokerName);
			MQHelper mqHelper = getMQHelper(brokerid);
			if (mqHelper != null)
				mqHelper.test();
			else
				throw new MQTransformException("Test MQServer failed: broker["
						+ brokerid + "] not started.");
		} catch (MQServiceException e) {
			throw new MQTransformException(e.getMessage());
		}
	}
	
	public static void testMQServerCamelByName(String brokerName) {
		BrokerServerService service = new BrokerServerService();
		try {
			String brokerid = service.getBrokerId(brokerName);
			MQHelper mqHelper = getMQHelper(brokerid);
			if (mqHelper != null)
				mqHelper.testCamel();
			else
				throw new MQTransformException("Test MQServerCamel failed: broker["
						+ brokerid + "] not started.");
		} catch (MQServiceException e) {
			throw new MQTransformException(e.getMessage());
		}
	}

	/**
	 * Creates and caches a helper for an unknown id, like every other lookup here.
	 */
	public static CamelContext getCamelContext(String brokerId) {
		return getMQHelper(brokerId).getCamelContext();
	}
	/**
	 * 获取已创建的broker信息集合
	 */
	public static List<BrokerInfo> queryBrokers()
	{
		// Lists the brokers started through this factory and not stopped since; HashMap iteration
		// order is unspecified.
		Set servers = MQHelpers.entrySet();
		List<BrokerInfo> list = new ArrayList<BrokerInfo>();
		// a copy taken under the map's lock, so a helper added meanwhile does not break the loop
		Iterator it = new ArrayList(servers).iterator();
		BrokerInfo brokerInfo = null;
		while(it.hasNext())
		{
			Map.Entry<String,MQHelper> entry = (Map.Entry<String,MQHelper>) it.next();
			if (!entry.getValue().isStarted())
				continue;
			brokerInfo = new BrokerInfo();
			brokerInfo.setBrokerid(entry.getKey());
			brokerInfo.setBrokerName(entry.getValue().getBroker().getBROKER_NAME());
			list.add(brokerInfo);
		}
		return list;

	}
	/**
	 * The MQ server: starts the RPC services, then the brokers named on the command line.
	 */
	public static void main(String[] args) {
		RPCHelper.getRPCHelper().startRPCServices();
		// A name that fails to resolve throws MQTransformException out of main, so brokers later
		// in args are not started.
		for (String name : args)
			startMQServerByName(name);
	}
}
