/*
 * Base for periodic checks driven by a MonitorWorker. Subclasses implement check(), and this class
 * keeps a last-touch timestamp for measuring idle time. Client registration, interruption and
 * termination queries are passed on to the monitor, so setMonitor must be called before any of
 * those methods.
 */
package com.meltano.mq.transfer.receive;

import com.meltano.mq.MQClient;

import javax.jms.MessageListener;

import org.frameworkset.log.Logger;

public abstract class Checker {
    /**
	 * 最新使用时间
	 */
	protected long lasttouchtime;
	/**
	 * 最大空闲时间
	 */
	protected long idletime = 2000;
	public Checker()
	{
		
	}
	/**
	 * 刷新请求的时间
	 */
	public void touch()
	{
		lasttouchtime = System.currentTimeMillis();
	}
	
	/**
	 * 判断管道是否使用够够长时间
	 * @return
	 */
	public boolean slidmaxidle()
	{
		// Idle time is counted from the last touch(). Before any touch, lasttouchtime is 0, so the
		// idle span is the whole epoch time and is always above the 2000 ms default.
		long idle = System.currentTimeMillis() - lasttouchtime;
		if (idle > idletime) return true;
		else return false;
	}
	private boolean terminated = false;//是否停止运行
	/**
	 * 设置停止运行
	 * @param terminated
	 */
	public void setTerminated(boolean terminated)
	{
		this.terminated = terminated;
	}
	
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	private boolean paused = false;//是否暂停运行
    protected Logger log;

	public void setLog(Logger log)
	{
		if(!(this.log != null && this.log == log))
			this.log = log;
	}
	public abstract boolean check();
	
	protected MonitorWorker monitor ;
	
	public void setMonitor(MonitorWorker monitor)
	{
		this.monitor = monitor;
	}
	
	public void addClient(MQClient client)
	{
		monitor.addClient(client);
	}
	
	public void addClientListener(MQClient client,
			MessageListener listener)
	{
		monitor.addClientListener(client,  listener);
	}
	
	public void interrupted()
	{
		monitor.resumemonitor();
	}
	
	public boolean isInterrupted() {
		
		return monitor.isInterrupt();
	}
	
	
	public boolean isTerminated()
	{
		// A checker counts as terminated if either its own flag is set or the monitor reports
		// termination.
		return this.terminated || this.monitor.isTerminated();
	}
}
