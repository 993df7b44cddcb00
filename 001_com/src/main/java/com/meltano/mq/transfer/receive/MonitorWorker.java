/*
 * Supervises a set of MQClient connections and the message listeners bound to each, stopping them
 * while a fault is flagged and restarting and re-subscribing them once a Checker reports recovery.
 * A FaultCheckRecoverThread idles until resumemonitor() sets faultcheckstarted; it then stops
 * every client and polls checker.check() with a growing back-off, and on success calls
 * interruptmonitor() to restart the clients. An optional ReconnectionThread wakes every
 * reconnectCheckTimeInterval and restarts any client whose listeners have received nothing within
 * listenerMaxIdleTime. Both threads share the terminated, paused and faultcheckstarted flags and
 * the clients and listeners collections. start() must run before interruptmonitor(),
 * resumeRunning(), terminate() or resumemonitor(), because those synchronize on
 * faultCheckRecoverThread.
 */
package com.meltano.mq.transfer.receive;

import com.meltano.mq.MQClient;
import com.meltano.mq.transfer.message.MessageConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MessageListener;

import org.frameworkset.log.DefaultLogger;
import org.frameworkset.log.Logger;

public class MonitorWorker {

	// 设置checker的状态
	private boolean faultcheckstarted = false;
	private Checker checker = null; // 健康状态检查器
	private boolean terminated = false; // 是否终止了
	private boolean paused = false;
	private Logger log;

	/**
	 * Only fills in a logger when none is set; the constructor always assigns one, so a later call
	 * leaves the existing logger in place.
	 */
	public void setLog(Logger log) {
		if (this.log == null)
			this.log = log;
	}

	// 所有的MQ客户端
	private List<MQClient> clients;
	// 与MQ绑定的处理消息监听器
	private Map<MQClient, List<MessageListener>> listeners;

	// ******* default settings of checker period and time ********//
	// checker初始检查间隔（由于出现异常）
	protected long initTimeInterval;
	// checker检查间隔（由于出现异常）
	protected long timeInterval;

	// checker最大检查间隔（由于出现异常）
	protected long maxTimeInterval;

	// checker初始检查间隔 每次递增值毫秒（由于出现异常）
	protected long incrementalChange;

	// 检查恢复后是否需要重置检查间隔
	protected boolean resetTimeInterval = false;// 默认不重置
	// ******* default settings ends here ********//

	/** 多久检查一轮所有的C90连接状态，一般要比它的子线程的检查时间大 毫秒 **/
	protected long reconnectCheckTimeInterval = 1 * 1000 * 60;
	/** 发现链接出现异常后，重连的初始等待时间间隔 毫秒 **/
	protected long initReconnectTimeInterval = 5000;
	/** 上一次的重连等待时间间隔 毫秒 **/
	protected long reconnectTimeInterval = 5000;
	/** 最大重连等待时间间隔 毫秒 **/
	protected long reconnectMaxTimeInterval = 1 * 1000 * 60;
	/** 重连等待时间间隔递增值 毫秒 **/
	protected long reconnectIncrementalChange = 1000;

	/** 是否需要解决正确后重置重连等待时间间隔 **/
	protected boolean resetReconnectTimeInterval = false;// 默认不重置

	/** 监听器最长闲置时间 **/
	protected long listenerMaxIdleTime = 10 * 1000 * 60;
	/** 是否需要重连MQ/C90连接 **/
	protected boolean needReconnect = true;
	/**
	 * Supplies the subscriberName and consumerselector parameters that are read again on every
	 * restart, and is closed by terminate().
	 */
	private MessageProcessor processor;

	// 故障检查恢复线程
	FaultCheckRecoverThread faultCheckRecoverThread;
	// 重连线程
	ReconnectionThread reconnectionThread;

	/**
	 * Registers this monitor with the checker through setMonitor, so checker must not be null; the
	 * client list and listener map stay empty until addClient and addClientListener fill them.
	 */
	public MonitorWorker(Checker checker, MessageProcessor processor, Logger log) {
		clients = new ArrayList<MQClient>();
		listeners = new HashMap<MQClient, List<MessageListener>>();
		this.checker = checker;
		this.processor = processor;
		this.log = log;
		if (this.log == null) {
			this.log = new DefaultLogger();
		}
		checker.setMonitor(this);

	}

	/**
	 * Runs the idle-listener round loop; as a daemon it does not keep the JVM alive, and
	 * terminate() notifies it so a pending round wait ends early.
	 */
	class ReconnectionThread extends Thread {
		public ReconnectionThread(String name) {
			super("ReConnectionWorker-" + name);
			setDaemon(true);
		}

		public void run() {
			validAndReconnectMQClient();
		}
	}

	class FaultCheckRecoverThread extends Thread {
		public FaultCheckRecoverThread(String name) {
			super("FaultCheck-" + name);
			// Clears the fault flag when the thread is built, so a resumemonitor() issued before
			// start() is discarded.
			faultcheckstarted = false;
			setDaemon(true);
		}

		public void run() {
			while (!terminated) {
				// Idle state: blocks on this thread's own monitor until resumemonitor,
				// resumeRunning, interruptmonitor or terminate calls notifyAll.
				if (faultcheckstarted == false || paused) {// avoid busy-wait
					synchronized (this) {
						try {
							// Checked again under the lock, so a notify sent since the check above
							// is not lost.
							if ((faultcheckstarted == false || paused) && !terminated)
								wait();
						} catch (InterruptedException e) {
							// FIXME: swallow exception
							e.printStackTrace();
						}
					}
				} else {
					// 需要停止receiver
					stopClients();
					// The loop ends when interruptmonitor() clears faultcheckstarted after a
					// successful check and restart, or on pause or termination.
					while (faultcheckstarted && !paused && !terminated) {
						log.logDebug("MonitorWorker", "run checker.check().");
						// A failed check grows the wait before the next attempt; evaluateWaitTime
						// runs first, so with setCheckInterval(5000, 30000, 5000) the first wait
						// is already 10000 ms, then 15000, up to 30000.
						if (!checker.check()) {
							evaluateWaitTime();
							log.logDebug("MonitorWorker",
									"run checker.check() failed. Wait "
											+ (timeInterval / 1000) + "秒 for more times.");
							synchronized (this) {
								try {
									// terminate() or pauseRunning() followed by resumeRunning()
									// can end this wait early through notifyAll; if
									// setCheckInterval was never called, the interval stays 0 and
									// wait(0) blocks until such a notify.
									wait(timeInterval);
								} catch (InterruptedException e) {
									// FIXME: swallow exception
									e.printStackTrace();
								}
							}
						} else {
							log.logBasic("MonitorWorker",
									"run checker.check() success, restore receive message.");
							// The interval is reset before restarting, so the next fault episode
							// starts again from initTimeInterval.
							restWaitTime();
							// Clears faultcheckstarted and restarts the clients; if the restart
							// throws, the flag is set back to true and this inner loop keeps
							// going.
							interruptmonitor();
							// A restart that failed is checked again after the same wait as a
							// failed check, not at once.
							if (faultcheckstarted && !paused && !terminated)
								synchronized (this) {
									try {
										// Uses the interval just reset to its initial value.
										wait(timeInterval);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
						}
					}
				}
			}
		}
	}

	/**
	 * The fault-check thread is always created, but the reconnection thread only when
	 * needReconnect is set and the round interval is positive, which is why terminate() tests
	 * reconnectionThread for null.
	 */
	public void start() {
		faultCheckRecoverThread = new FaultCheckRecoverThread("");
		faultCheckRecoverThread.start();
		if (needReconnect && reconnectCheckTimeInterval > 0) {
			reconnectionThread = new ReconnectionThread("");
			reconnectionThread.start();
		}
	}
	
	public void setCheckInterval(long timeInterval,
			long maxtimeInterval, long incrementalChange) {

		// The current and initial intervals start equal; restWaitTime and the overshoot reset both
		// return to initTimeInterval.
		this.timeInterval = timeInterval;
		this.initTimeInterval = timeInterval;
		this.maxTimeInterval = maxtimeInterval;
		this.incrementalChange = incrementalChange;

	}

	/**
	 * 设置重连检测时间间隔参数
	 * 
	 * @param needReconnect
	 * @param reconnectCheckTimeInterval
	 * @param reconnectTimeInterval
	 * @param reconnectMaxTimeInterval
	 * @param reconnectIncrementalChange
	 * @param listenerMaxIdleTime
	 * @param resetReconnectTimeInterval
	 */
	public void setReconnectCheckInterval(boolean needReconnect,
			long reconnectCheckTimeInterval, long reconnectTimeInterval,
			long reconnectMaxTimeInterval, long reconnectIncrementalChange,
			long listenerMaxIdleTime, boolean resetReconnectTimeInterval) {
		// needReconnect and reconnectCheckTimeInterval are read only by start(), so calling this
		// afterwards cannot create or remove the reconnection thread.
		this.needReconnect = needReconnect;
		this.reconnectCheckTimeInterval = reconnectCheckTimeInterval;
		this.reconnectTimeInterval = reconnectTimeInterval;
		this.reconnectMaxTimeInterval = reconnectMaxTimeInterval;
		this.reconnectIncrementalChange = reconnectIncrementalChange;
		this.resetReconnectTimeInterval = resetReconnectTimeInterval;
		// Resets after a successful reconnect return to the wait passed in here.
		this.initReconnectTimeInterval = reconnectTimeInterval;
		this.listenerMaxIdleTime = listenerMaxIdleTime;

	}

	/**
	 * Example with 5000 initial, 12000 max and 5000 step: 10000, then 15000 overshoots and becomes
	 * 12000, or 5000 when resetTimeInterval is true; once the interval equals the max it no longer
	 * changes.
	 */
	private void evaluateWaitTime() {
		// 这里可以采用初始时间与最大检查时间差值N等分，每次递增N/5
		if (timeInterval < maxTimeInterval) {
			timeInterval += incrementalChange;
			if (timeInterval > maxTimeInterval)
				if (!resetTimeInterval)
					timeInterval = maxTimeInterval;
				else
					timeInterval = initTimeInterval;
		}
	}

	/**
	 * 重置checker检查间隔为初始值
	 */
	private void restWaitTime() {
		timeInterval = initTimeInterval;
	}

	/**
	 * With the defaults (5000 initial, 60000 max, 1000 step) the waits are 6000, 7000 and so on,
	 * reaching 60000 after 55 failures and staying there.
	 */
	private void evaluateReconnectWaitTime() {
		// 这里可以采用初始时间与最大检查时间差值N等分，每次递增N/5
		if (reconnectTimeInterval < reconnectMaxTimeInterval) {
			reconnectTimeInterval += reconnectIncrementalChange;
			if (reconnectTimeInterval > reconnectMaxTimeInterval)
				if (!resetReconnectTimeInterval)
					reconnectTimeInterval = reconnectMaxTimeInterval;
				else
					reconnectTimeInterval = initReconnectTimeInterval;
		}
	}

	/**
	 * 重置重连等待时间间隔为初始值
	 */
	private void resetReconnectWaitTime() {
		reconnectTimeInterval = initReconnectTimeInterval;
	}

	// 触发停止工作及开始工作
	public void interruptmonitor() {

		if (terminated)
			return;
		// Cleared before restarting, so the fault thread's inner loop ends unless the catch below
		// sets the flag again.
		faultcheckstarted = false;
		try {
			restartClients();
		} catch (JMSException e) {
			e.printStackTrace();
			// The clients are stopped again, so fault checking goes on until they restart.
			faultcheckstarted = true;
		}
		// Wakes the fault thread so it re-reads the flags.
		synchronized (faultCheckRecoverThread) {
			faultCheckRecoverThread.notifyAll();
		}
	}

	// 开始工作 真实服务开启处
	private void restartClients() throws JMSException {
		if (terminated)
			return;
		// Every client is restarted and every one of its listeners registered again, as a named
		// topic subscription when subscriberName is non-empty and otherwise as a plain consumer
		// with the selector.
		try {
			for (MQClient client : clients) {
				try {
					client.restart();
					List<MessageListener> clientlisters = listeners.get(client);
					String subscriberName = processor.getStringParameter(MessageConstants.subscriberName);
					String selector = processor.getStringParameter(MessageConstants.consumerselector);
					for (MessageListener listener : clientlisters) {
						if (subscriberName != null && !subscriberName.equals(""))
							client.subscribeTopicWithSelector(subscriberName,selector,listener);
						else {
							client.getConsumerWithSelector(selector, listener);
						}

					}
				} catch (JMSException e) {
					throw e;
				} catch (Exception e) {
					// Any other failure, including a NullPointerException for a client added
					// without listeners, is wrapped so the outer catch handles it the same way.
					throw new JMSException(e.getMessage());
				}
			}
		} catch (JMSException e) {
			// On the first failure every client is stopped, including ones already restarted in
			// this pass, and the error goes to the caller.
			stopClients();
			throw e;
		}
	}

	/**
	 * 验证服务是否可用
	 * 
	 * @return
	 */
	public boolean validateMQClient() {
		// Null or empty client lists count as unavailable; otherwise each client must pass
		// validateMQ.
		if (clients == null || clients.size() == 0)
			return false;
		for (MQClient client : clients) {
			if (!client.validateMQ())
				return false;
		}
		return true;
	}

	/**
	 * A failure stopping one client is logged and the loop moves on, so the remaining clients are
	 * still stopped.
	 */
	private void stopClients() {
		for (MQClient client : clients) {
			try {
				if (log != null)
					log.logDebug(getClass().getName() + " client:"
							+ client.getClient().getDestination() + ",type="
							+ client.getClient().getDestinationType() + "");
				client.stop();
			} catch (Exception e) {
				log.logError(getClass().getName(), e);
			}
		}
	}

	public void pauseRunning() {
		// Setting paused makes the fault thread leave its inner check loop and go back to its idle
		// wait.
		paused = true;
		stopClients();
		checker.setPaused(true); // make sure checker can terminate before
									// monitor
	}

	/**
	 * 重新启动数据监控循环线程
	 */
	public void resumeRunning() {
		if (terminated) // do nothing if already terminated
			return;
		try {
			paused = false;
			// A fault check broken off by the pause goes on and restarts the clients once it passes.
			synchronized (faultCheckRecoverThread) {
				faultCheckRecoverThread.notifyAll();
			}
			// While a fault check is pending, the fault thread restarts the clients after check()
			// succeeds; otherwise they are restarted here, and a failure leaves them stopped.
			if (!faultcheckstarted)
				restartClients();

		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 终止后台数据监控循环线程
	 */
	public void terminate() {
		// The flags are set before the notifies so each woken loop sees termination and returns.
		terminated = true;
		checker.setTerminated(true);
		faultcheckstarted = false;
		stopClients();
		if(processor!=null)
			processor.close();

		synchronized (faultCheckRecoverThread) {
			faultCheckRecoverThread.notifyAll();
		}
		// 重连线程只在start()中满足条件时才会创建
		if(needReconnect && reconnectionThread != null)
			synchronized (reconnectionThread) {
				reconnectionThread.notifyAll();
			}

	}

	public void resumemonitor() {
		if (terminated)
			return; // do nothing if already terminated
		// Starts fault handling: the woken fault thread stops every client and begins polling the
		// checker.
		faultcheckstarted = true;

		synchronized (faultCheckRecoverThread) {
			faultCheckRecoverThread.notifyAll();
		}
	}

	/**
	 * 验证消息监听器是否是繁忙状态
	 * @param client
	 * @return 返回true表示处于繁忙状态，false为闲置状态
	 * @throws Exception 
	 */
	private boolean validMessageListener(MQClient client) throws Exception {
		try {
			// A stopped client counts as busy, so the reconnection round leaves clients that are
			// paused or under fault handling alone.
			if(client.isStop())
				return true;
			List<MessageListener> clientlisters = listeners.get(client);
			for (MessageListener listener : clientlisters) {
				// Only ReceiveBigDataListener instances are judged; one that received within
				// listenerMaxIdleTime is enough, e.g. a receipt 240000 ms ago is under the 600000
				// ms default and returns true, while a client with no such listener returns false
				// and is reconnected.
				if (listener instanceof ReceiveBigdata.ReceiveBigDataListener) {
					long lastTime = ((ReceiveBigdata.ReceiveBigDataListener) listener)
							.getLastReceiveTime();
					long currentTime = System.currentTimeMillis();
					long idle = currentTime - lastTime;
					if (idle < listenerMaxIdleTime) {
						log.logDebug("闲置时间:" + (idle / 1000) + "s");
						return true;
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return false;
	}
	/**
	 * true 表示连接上，false为连接失败
	 * @param client
	 * @return
	 */
	private boolean reconnectMQClient(MQClient client)
	{
		String nodename = client.getClient().getNodename();
		// Retries without limit until a restart succeeds or the monitor terminates; Thread.sleep
		// does not react to terminate()'s notify, so it takes effect only after the current sleep.
		while (!isTerminated()) {// 重连次数不限制
			try {
				client.restart();
				try {
					List<MessageListener> clientlisters = listeners.get(client);
					String subscriberName = processor.getStringParameter(MessageConstants.subscriberName);
					String selector = processor.getStringParameter(MessageConstants.consumerselector);
					for (MessageListener listener : clientlisters) {
						if (subscriberName != null && !subscriberName.equals(""))
						client.subscribeTopicWithSelector(subscriberName,selector,listener);
					else {
						client.getConsumerWithSelector(selector, listener);
					}
						// The receive time is refreshed so a freshly reconnected listener is not
						// judged idle on the next round.
						if (listener instanceof ReceiveBigdata.ReceiveBigDataListener) {
							((ReceiveBigdata.ReceiveBigDataListener) listener)
									.setLastReceiveTime(System
											.currentTimeMillis());
						}
					}
				} catch (Exception e) {
					// A listener registration failure is only logged; the reconnect still counts
					// as successful and the back-off is reset.
					log.logError("MQ重连 ", "注册订阅关系出现异常，原因："
							+ e.getLocalizedMessage(), e);
				}
				log.logBasic("MQ重连 ", "节点[" + nodename +"]重连成功！！！");
				resetReconnectWaitTime();
				return true;
			} catch (Exception e) {
				evaluateReconnectWaitTime();
				log.logBasic("MQ重连 ", "节点[" + nodename + "]重连失败，等待["
						+ (reconnectTimeInterval / 1000) + "s]后进行下一次重连...");
				try {
					Thread.currentThread().sleep(reconnectTimeInterval);
				} catch (InterruptedException e1) {
					// FIXME: swallow exception
					e1.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * 按照轮次感知和重连消息监听器
	 * 每一轮：
	 * 遍历所有的消息客户端
	 * 验证对应的所有消息监听器，有一个是可用监听器则视为通道可用，否则均视为通道堵塞 
	 * 重连堵塞的通道
	 */
	public void validAndReconnectMQClient() {
		while (true) {
			try {
				if (this.isTerminated())
					return;
				// Each round starts with a wait that terminate() can cut short through notifyAll.
				synchronized (reconnectionThread) {
					reconnectionThread.wait(reconnectCheckTimeInterval);
				}
				if (this.isTerminated())
					return;
				// Rounds are skipped while a fault check is active, so the two threads do not stop
				// and restart the same clients at the same time.
				if (this.faultcheckstarted)
					continue;
				for (MQClient client : clients) {
					if (this.isTerminated())
						return;					
					boolean state = false;
					try {
						// If the check throws, state stays false and the client is reconnected.
						state = validMessageListener(client);
					} catch (Exception e) {
						log.logError("MQ重连检测  ", "检测MQ客户端出现异常，原因："
								+ e.getLocalizedMessage());
					}
					String nodename = client.getClient().getNodename();
					log.logBasic("MQ重连检测 ", "节点[" + nodename + "]检测结果："
							+ (state ? "在给定的时间段内有数据收到!" : "在给定的时间段内未数据收到!!!"));
					if (!state) { 
						try {
							log.logBasic("MQ重连  ", "对节点[" + nodename + "]进行重连！！！");
							// A quick single reconnect comes first; only a failure of stop or
							// restart falls through to the unlimited retry loop.
							client.stop();
							client.restart();
							try {
								List<MessageListener> clientlisters = listeners
										.get(client);
								String subscriberName = processor.getStringParameter(MessageConstants.subscriberName);
								String selector = processor.getStringParameter(MessageConstants.consumerselector);
								for (MessageListener listener : clientlisters) {
									if (subscriberName != null && !subscriberName.equals(""))
									client.subscribeTopicWithSelector(subscriberName,selector,listener);
								else {
									client.getConsumerWithSelector(selector, listener);
								}
									if (listener instanceof ReceiveBigdata.ReceiveBigDataListener) {
										((ReceiveBigdata.ReceiveBigDataListener) listener)
												.setLastReceiveTime(System
														.currentTimeMillis());
									}
								}
							} catch (Exception e) {
								log.logError("MQ重连  ", "注册订阅关系出现异常，原因："
										+ e.getLocalizedMessage(), e);
								// A failed re-registration skips the success log and is not
								// retried until the next round finds the client idle again.
								continue;
							}
							log.logBasic("MQ重连  ", "节点[" + nodename + "]重连成功！！！");

						} catch (Exception e) {
							log.logBasic("MQ重连  ", "节点[" + nodename
									+ "]第一次重连失败，进行循环重连...");
							try {

								reconnectMQClient(client);

							} catch (Exception e1) {
								// FIXME: swallow exception
								e1.printStackTrace();
							}
						}

					}
				}
				log.logBasic("MQ重连  ", "已经完成一轮客户端的重连检测，等待["
						+ (reconnectCheckTimeInterval / 1000) + "s]后进行下一轮检测...");

			} catch (InterruptedException e) {
				// An interrupt of the reconnection thread ends it for good.
				return;
			}
		}

	}

	public boolean isInterrupt() {
		// True while a fault check is running or the monitor is paused.
		return faultcheckstarted || paused;
	}

	public void addClient(MQClient client) {
		// Duplicates are detected by equals, so the same client is restarted only once per pass.
		if (!clients.contains(client))
			clients.add(client);
	}

	public void addClientListener(MQClient client, MessageListener listener) {
		List<MessageListener> clientlisteners = listeners.get(client);
		if (clientlisteners == null) {
			// The client's list is created under the map's lock with a second lookup, so two
			// callers adding the first listener for one client do not each put a separate list; a
			// listener already present is not added twice.
			synchronized (listeners) {
				clientlisteners = listeners.get(client);
				if (clientlisteners == null) {
					clientlisteners = new ArrayList<MessageListener>();
					clientlisteners.add(listener);
					listeners.put(client, clientlisteners);
				} else if (!clientlisteners.contains(listener)) {
					clientlisteners.add(listener);
				}
			}

		} else if (!clientlisteners.contains(listener)) {
			clientlisteners.add(listener);
		}
	}

	public boolean isTerminated() {
		return terminated;
	}
}
