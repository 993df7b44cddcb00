/*
 * Wraps one Camel context for a server id, building it through RouterUtil on start and stopping it
 * on stop, with a flag recording which state it is in. start and stop are synchronized and, when
 * already in the requested state, only print a note. Failures are rethrown as the unchecked
 * CamelException, and getCamelContext hands out the context only between a successful start and
 * the next stop.
 */
package com.meltano.mq;

import com.meltano.mq.router.RouterUtil;

import org.apache.camel.CamelContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 提供针对camel中间件的快速操作特性
 */
public class CamelHelper {
	private static final Log LOG = LogFactory.getLog(CamelHelper.class);

	private boolean camelstarted = false ;

	private CamelContext camelContext = null;
	private String serverid;
	public CamelContext getCamelContext() {
		if(camelContext == null)
			throw new CamelException("camelContext is null");
		if(!this.camelstarted)
		{
			throw new CamelException("camelContext not start");
		}
		return camelContext;
	}

	public CamelHelper() {

	}

	public CamelHelper(String serverid) {

		this.serverid = serverid;
	}

	/**
	 * 启动camel
	 */
	public synchronized void start(){
		if(!this.isCamelstarted())
		{
			try {
				
				
				this.buildCamelContext();
				
				// The flag is set only after the build returns, so a failed build leaves the
				// helper stopped and a later start tries again.
				this.setCamelstarted(true);
				LOG.info("started camel succeed................................");
			} catch (Exception e) {
				throw new CamelException(e);
			}
		}
		else{
			System.out.println("no stop");
		}
	}
	public synchronized void stop(){
		if(this.isCamelstarted())
		{

			try {
				camelContext.stop();
				// If stop throws, the flag stays true and the helper still counts as started.
				this.setCamelstarted(false);
				LOG.info("stoped camel succeed...............................");
			} catch (Exception e) {
				throw new CamelException(e);
			}
		}
		else{
			System.out.println("no start");
		}
	}
	/**
	 * 构建camelContext
	 */
	protected void buildCamelContext() {

		try {
			
			camelContext = RouterUtil.buildCamelContext(serverid,"CAMEL");
			
			
		} catch (Exception e) {
			throw new CamelException(e);
		}
	}

	/**
	 * @return the camelstarted
	 */
	public boolean isCamelstarted() {
		return camelstarted;
	}

	/**
	 * @param camelstarted the camelstarted to set
	 */
	private synchronized void setCamelstarted(boolean camelstarted) {
		this.camelstarted = camelstarted;
	}

}
