package com.meltano.activemq.rpc;

import com.meltano.activemq.BrokerFacadeException;
import com.meltano.activemq.CollectDataBean;
import com.meltano.activemq.LocalBean;
import com.meltano.activemq.WrapBrokerFacadeSupport;
import com.meltano.activemq.bean.CimHostInfo;
import com.meltano.activemq.bean.MQHugemessageSchedule;
import com.meltano.activemq.bean.MQProperties;
import com.meltano.activemq.bean.MQSegmentRecvCache;
import com.frameworkset.util.ListInfo;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.activemq.advisory.AdvisorySupport;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.region.DestinationStatistics;
import org.apache.activemq.broker.region.RegionBroker;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.usage.SystemUsage;

/**
 * Monitor service of the brokers deployed on this machine: their state, start and stop, Camel, the
 * big-file transfer tables, and the figures collected from a running broker.
 */
public abstract class AbstractRpcMonitorMQService {

	public AbstractRpcMonitorMQService() {
	}

	public abstract boolean isStarted(String brokerName) throws BrokerFacadeException;

	public abstract void start(String brokerName) throws BrokerFacadeException;

	public abstract void stop(String brokerName) throws BrokerFacadeException;

	public abstract LocalBean getLocalBeanByBrokerName(String brokerName) throws BrokerFacadeException;

	public abstract List<LocalBean> getLocalBeans() throws BrokerFacadeException;

	/**
	 * The local brokers with their started flag, and with collected figures for the started ones
	 * when isCollectData is true.
	 */
	public abstract List<LocalBean> getLocalBeans(boolean isCollectData) throws BrokerFacadeException;

	public abstract WrapBrokerFacadeSupport getWrapBrokerFacadeSupport(String brokerName) throws BrokerFacadeException;

	public abstract void removeWrapBrokerFacadeSupport(String brokerName) throws BrokerFacadeException;

	public abstract boolean isCamelStarted(String brokerName) throws BrokerFacadeException;

	public abstract void startCamel(String brokerName) throws BrokerFacadeException;

	public abstract void stopCamel(String brokerName) throws BrokerFacadeException;

	public abstract void dropMQProperties(int taskId) throws BrokerFacadeException;

	public abstract void dropMQSegmentRecvCache(String scheduleid) throws BrokerFacadeException;

	public abstract List<MQProperties> getListMQProperties(int taskId) throws BrokerFacadeException;

	public abstract List<MQSegmentRecvCache> getListMQSegmentRecvCache(String scheduleId) throws BrokerFacadeException;

	/**
	 * One page of mq_hugemessage_schedule. tasktype, filename (a part of the path, any case) and
	 * finished filter when not empty; startDate and endDate filter reg_date when both are set.
	 */
	public abstract ListInfo getListMQHugemessageSchedule(String sortKey, boolean desc, long offset, int pagesize,
			Timestamp startDate, Timestamp endDate, String tasktype, String filename, String finished)
			throws BrokerFacadeException;

	public abstract CimHostInfo getMQCimHostInfo(String url) throws BrokerFacadeException;

	public abstract void dropMQTask(int id) throws BrokerFacadeException;

	public abstract MQHugemessageSchedule getMQHugemessageScheduleByIdAndTaskType(String scheduleId, int taskType)
			throws BrokerFacadeException;

	/**
	 * Collects the current figures of a broker running in this JVM from its region broker and
	 * system usage, which works with or without the broker's JMX. Advisory and temporary
	 * destinations are not counted as queues or topics, but their messages are in the totals.
	 */
	public CollectDataBean getCollectDataBean(String brokerName) throws BrokerFacadeException {
		WrapBrokerFacadeSupport facade = getWrapBrokerFacadeSupport(brokerName);
		BrokerService brokerService = facade.getBrokerService();
		Broker broker = brokerService.getRegionBroker();
		if (!(broker instanceof RegionBroker))
			throw new BrokerFacadeException("Broker[" + brokerName + "] has no region broker to collect from.");
		RegionBroker regionBroker = (RegionBroker) broker;
		CollectDataBean data = new CollectDataBean();
		data.setBrokerName(brokerService.getBrokerName());
		data.setCollectTime(new Date());
		data.setQueueCount(regionBroker.getQueueRegion().getDestinationMap().size());
		int topics = 0;
		for (ActiveMQDestination destination : regionBroker.getTopicRegion().getDestinationMap().keySet())
			if (!AdvisorySupport.isAdvisoryTopic(destination))
				topics++;
		data.setTopicCount(topics);
		DestinationStatistics statistics = regionBroker.getDestinationStatistics();
		data.setEnqueueCount(statistics.getEnqueues().getCount());
		data.setDequeueCount(statistics.getDequeues().getCount());
		data.setConsumerCount(statistics.getConsumers().getCount());
		data.setProducerCount(statistics.getProducers().getCount());
		data.setMessageCount(statistics.getMessages().getCount());
		SystemUsage usage = brokerService.getSystemUsage();
		data.setMemoryLimit(usage.getMemoryUsage().getLimit());
		data.setMemoryPercentUsage(usage.getMemoryUsage().getPercentUsage());
		data.setStoreLimit(usage.getStoreUsage().getLimit());
		data.setStorePercentUsage(usage.getStoreUsage().getPercentUsage());
		data.setTempLimit(usage.getTempUsage().getLimit());
		data.setTempPercentUsage(usage.getTempUsage().getPercentUsage());
		return data;
	}
}
