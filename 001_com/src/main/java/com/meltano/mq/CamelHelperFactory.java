/*
 * Keeps one CamelHelper per server id in a static synchronized map and exposes static start, stop
 * and query operations on them. getCamelHelper creates a helper on first use, so every lookup
 * registers the id, including those from stop and isCamelstarted. Router names are resolved to
 * server ids through MqRouterNodeService before the same lookup. A shutdown hook added when the
 * class loads stops every helper, and resetCamelHelpers stops them and then forgets them.
 */
package com.meltano.mq;

import com.meltano.mq.client.MqRouterNodeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.frameworkset.spi.ApplicationContext;

/**
 * 提供针对camel中间件的快速操作特性
 */
public class CamelHelperFactory {


	private static Map<String,CamelHelper> camelHelpers = Collections.synchronizedMap(new HashMap<String, CamelHelper>()) ;


	/**
	 * 系统关闭时 停止所有camel
	 */
	static {
		// Added once, when the class is first initialized, so the helpers are stopped when the
		// application context shuts down.
		ApplicationContext.addShutdownHook(new Runnable(){

			@Override
			public void run() {
				CamelHelperFactory.stopAllRouterServers();
			}
			
		});
		
	}

	/**
	 * 关闭所有camel
	 */
	public static void stopAllRouterServers(){
		if(camelHelpers.size() > 0)
		{
			// a copy taken under the map's lock, so a helper added meanwhile does not break the loop
			Iterator<String> names = new ArrayList<String>(camelHelpers.keySet()).iterator();
			while(names.hasNext())
			{
				String name = names.next();
				// A key can vanish between the copy and this lookup, so the result may be null.
				CamelHelper camelHelper = camelHelpers.get(name);
				if(camelHelper != null)
				{
					camelHelper.stop();
				}
				
			}
		}
	}

	/**
	 * Serializes helper creation so two threads asking for the same new id end up sharing one
	 * helper.
	 */
	private static final Object lock = new Object();
	public static CamelContext getCamelContext(String serverid){
		return getCamelHelper(serverid).getCamelContext();
	}
	
	private static CamelHelper getCamelHelper(String serverid){
		// Fast path without the lock for ids that already have a helper.
		CamelHelper camelHelper = camelHelpers.get(serverid);
		if(camelHelper != null)
		{
			return camelHelper;
		}
		synchronized(lock)   	{
			// Checked again under the lock because another thread may have created the helper
			// after the first lookup.
			camelHelper = camelHelpers.get(serverid);
			if(camelHelper != null)
			{
				return camelHelper;
			}
			camelHelper = new CamelHelper(serverid) ;
			camelHelpers.put(serverid, camelHelper);
		}
		return camelHelper;
	}
	
	public static void startCamel(String serverid){
		CamelHelper camelHelper = getCamelHelper(serverid);
		if(camelHelper != null)
		{
			try {
				camelHelper.start();
			} catch (Exception e) {
				throw new CamelException(e);
			}
		}
	}
	public static void startCamelByName(String routerName){
		MqRouterNodeService service = new MqRouterNodeService();
		
		// The helper is keyed by the resolved server id, so startCamel with that same id reaches
		// the same helper.
		String routerid = service.getCamelServerId(routerName);
		CamelHelper camelHelper = getCamelHelper(routerid);
		if(camelHelper != null)
		{
			try {
				camelHelper.start();
			} catch (Exception e) {
				throw new CamelException(e);
			}
		}
	}
	public static void stopCamelByName(String routerName){
		MqRouterNodeService service = new MqRouterNodeService();
		String routerid = service.getCamelServerId(routerName);
		CamelHelper camelHelper = getCamelHelper(routerid);
		if(camelHelper != null)
		{
			try {
				camelHelper.stop();
			} catch (Exception e) {
				throw new CamelException(e);
			}
		}
	}
	public static void stopCamel(String serverid){
		CamelHelper camelHelper = getCamelHelper(serverid);
		if(camelHelper != null)
		{
			try {
				camelHelper.stop();
			} catch (Exception e) {
				throw new CamelException(e);				
			}
		}
	}
	public static boolean isCamelstarted(String serverid){
		// Even this query creates and registers a helper for an unknown id, which then reports
		// false.
		CamelHelper camelHelper = getCamelHelper(serverid);
		if(camelHelper != null)
		{
			return camelHelper.isCamelstarted();
		}
		return false;
	}

	public static void resetCamelHelpers(){
		synchronized(lock)   	{
			// Stopping and clearing happen under the creation lock, so no new helper can be
			// created between the two steps.
			CamelHelperFactory.stopAllRouterServers();
			camelHelpers.clear();
		}	}

}
