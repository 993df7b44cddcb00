package com.meltano.mq.rpc;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.Broker;

import java.util.List;

/**
 * Broker start, stop and test operations. Methods without the ByName suffix take the broker id,
 * whatever their parameter name says. The ByName variants take the broker name.
 */
public abstract interface RPCMonitor
{
	public abstract void startMQServer(String emqServerName);

	public abstract void startMQServerByName(String tmqServerName);

	/**
	 * Only this stop declares MQServiceException. The other start and stop calls can fail only
	 * with unchecked exceptions.
	 */
	public abstract void stopMQServer(String emqServerName)
			throws MQServiceException;

	public abstract void stopMQServerByName(String tmqServerName);

	public abstract boolean testMQServer(String emqServerName);

	public abstract boolean testMQServerCamel(String emqServerName);

	public abstract boolean testMQServerByName(String tmqServerName);

	public abstract boolean testMQServerCamelByName(String tmqServerName);

	public abstract void startMQServerCamel(String emqServerName);

	public abstract void startMQServerCamelByName(String tmqServerName);

	public abstract void stopMQServerCamel(String emqServerName);

	public abstract void stopMQServerCamelByName(String tmqServerName);

	public abstract Broker getBrokerByID(String emqServerName);

	public abstract Broker getBrokerByName(String tmqServerName);

	public abstract List<BrokerInfo> queryBrokers();

	public abstract void resetMQService(String emqServerID);

	public abstract String getMQUserName(String emqServerID);

	public abstract String getMQUserPassword(String emqServerID);
}
