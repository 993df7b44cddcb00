/*
 * Serializable value holder with no logic beyond getters, setters and toString.
 * AbstractRpcMonitorMQService.getCollectDataBean creates one per call, fills every field from the
 * broker's region broker and system usage, and LocalBean can carry the result for a started
 * broker.
 */
package com.meltano.activemq;

import java.io.Serializable;
import java.util.Date;

/**
 * Figures collected from a running broker at collectTime (see
 * AbstractRpcMonitorMQService.getCollectDataBean). Counts are totals since the broker started;
 * usages are percentages of their limits (bytes).
 */
public class CollectDataBean implements Serializable {
	/**
	 * Taken from BrokerService.getBrokerName(), not from the name the caller looked the broker up
	 * with.
	 */
	private String brokerName;
	/**
	 * Clock of this JVM at the moment of collection, set before the counters are read.
	 */
	private Date collectTime;
	/**
	 * Size of the queue region's destination map at collect time.
	 */
	private int queueCount;
	/**
	 * Topic region destinations minus advisory topics; for example, 3 user topics next to 5
	 * advisory topics give 3.
	 */
	private int topicCount;
	/**
	 * This field and the four counters after it are read from the region broker's
	 * DestinationStatistics, each through its own getCount().
	 */
	private long enqueueCount;
	private long dequeueCount;
	private long consumerCount;
	private long producerCount;
	/**
	 * Read from getMessages() of the same DestinationStatistics as the other counters.
	 */
	private long messageCount;
	/**
	 * Each limit comes from the matching SystemUsage part, and so does the int percent after it;
	 * for example, 25 with a limit of 67108864 means about 16 MiB in use.
	 */
	private long memoryLimit;
	private int memoryPercentUsage;
	private long storeLimit;
	private int storePercentUsage;
	private long tempLimit;
	private int tempPercentUsage;

	public String getBrokerName() {
		return brokerName;
	}
	public void setBrokerName(String brokerName) {
		this.brokerName = brokerName;
	}
	public Date getCollectTime() {
		return collectTime;
	}
	public void setCollectTime(Date collectTime) {
		this.collectTime = collectTime;
	}
	public int getQueueCount() {
		return queueCount;
	}
	public void setQueueCount(int queueCount) {
		this.queueCount = queueCount;
	}
	public int getTopicCount() {
		return topicCount;
	}
	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}
	public long getEnqueueCount() {
		return enqueueCount;
	}
	public void setEnqueueCount(long enqueueCount) {
		this.enqueueCount = enqueueCount;
	}
	public long getDequeueCount() {
		return dequeueCount;
	}
	public void setDequeueCount(long dequeueCount) {
		this.dequeueCount = dequeueCount;
	}
	public long getConsumerCount() {
		return consumerCount;
	}
	public void setConsumerCount(long consumerCount) {
		this.consumerCount = consumerCount;
	}
	public long getProducerCount() {
		return producerCount;
	}
	public void setProducerCount(long producerCount) {
		this.producerCount = producerCount;
	}
	public long getMessageCount() {
		return messageCount;
	}
	public void setMessageCount(long messageCount) {
		this.messageCount = messageCount;
	}
	public long getMemoryLimit() {
		return memoryLimit;
	}
	public void setMemoryLimit(long memoryLimit) {
		this.memoryLimit = memoryLimit;
	}
	public int getMemoryPercentUsage() {
		return memoryPercentUsage;
	}
	public void setMemoryPercentUsage(int memoryPercentUsage) {
		this.memoryPercentUsage = memoryPercentUsage;
	}
	public long getStoreLimit() {
		return storeLimit;
	}
	public void setStoreLimit(long storeLimit) {
		this.storeLimit = storeLimit;
	}
	public int getStorePercentUsage() {
		return storePercentUsage;
	}
	public void setStorePercentUsage(int storePercentUsage) {
		this.storePercentUsage = storePercentUsage;
	}
	public long getTempLimit() {
		return tempLimit;
	}
	public void setTempLimit(long tempLimit) {
		this.tempLimit = tempLimit;
	}
	public int getTempPercentUsage() {
		return tempPercentUsage;
	}
	public void setTempPercentUsage(int tempPercentUsage) {
		this.tempPercentUsage = tempPercentUsage;
	}

	/**
	 * Prints each usage as percent and limit, such as "memory=25% of 67108864".
	 */
	public String toString() {
		return "CollectDataBean[brokerName=" + brokerName + ", collectTime=" + collectTime
			+ ", queues=" + queueCount + ", topics=" + topicCount + ", enqueued=" + enqueueCount
			+ ", dequeued=" + dequeueCount + ", consumers=" + consumerCount + ", producers=" + producerCount
			+ ", messages=" + messageCount + ", memory=" + memoryPercentUsage + "% of " + memoryLimit
			+ ", store=" + storePercentUsage + "% of " + storeLimit + ", temp=" + tempPercentUsage + "% of " + tempLimit + "]";
	}
}
