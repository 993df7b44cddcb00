/*
 * Declares broker lifecycle calls. Start, stop and test each come in a plain and a Camel form, by
 * id or by name. It also declares broker lookup, listing, reset, and the broker's user name and
 * password.
 */
package com.meltano.mq.rpc;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.Broker;

import java.util.List;

/**
 * Broker start, stop and test operations. Methods without the ByName suffix take the broker id.
 * The ByName variants take the broker name.
 */
public abstract interface RPCMonitor
{
	public abstract void startMQServer(String brokerid);

	public abstract void startMQServerByName(String brokerName);

	/**
	 * Only the id-based plain stop declares MQServiceException; the by-name and Camel stops
	 * declare none.
	 */
	public abstract void stopMQServer(String brokerid)
			throws MQServiceException;

	public abstract void stopMQServerByName(String brokerName);

	public abstract boolean testMQServer(String brokerid);

	public abstract boolean testMQServerCamel(String brokerid);

	public abstract boolean testMQServerByName(String brokerName);

	public abstract boolean testMQServerCamelByName(String brokerName);

	public abstract void startMQServerCamel(String brokerid);

	public abstract void startMQServerCamelByName(String brokerName);

	public abstract void stopMQServerCamel(String brokerid);

	public abstract void stopMQServerCamelByName(String brokerName);

	public abstract Broker getBrokerByID(String brokerId);

	public abstract Broker getBrokerByName(String brokerName);

	public abstract List<BrokerInfo> queryBrokers();

	public abstract void resetMQService(String brokerId);

	public abstract String getMQUserName(String brokerId);

	public abstract String getMQUserPassword(String brokerId);
}
