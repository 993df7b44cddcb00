/*
 * Starts ActiveMQ brokers from configuration files on the classpath and stops them again. addUri
 * queues a key and a resource path, creating the list and map on first use; startOrderBrokers then
 * builds and starts each broker in the order added and records it by key; closeAllBrokers, or run
 * when the object is used as a Runnable, stops every recorded broker. addUri or init must run
 * before the start and stop methods, since they use the list and map those create.
 */
package com.meltano.mq;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.xbean.BrokerFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class BrokerSupport implements Runnable{

	private List<BrokerConfig> configLists;

	/**
	 * Started brokers by key name; a repeated key overwrites the earlier entry in this map.
	 */
	private HashMap<String,BrokerService> brokerMap;

	private File activeMQHome;
	
	public void init(){
		
		configLists = new LinkedList<BrokerConfig>();
		brokerMap = new HashMap<String,BrokerService>();
	}
	
	public void addUri(String keyName,String uri){
		
		if(configLists == null){
			init();
		}
		BrokerConfig config = new BrokerConfig();
		
		config.setKeyName(keyName);
		config.setUri(uri);
		configLists.add(config);
	}
	
	
	public void startOrderBrokers() throws Exception{
		
		
		
		Iterator<BrokerConfig> it =  configLists.iterator();
		
		while(it.hasNext()){
			BrokerConfig config = it.next();
			BrokerService service = createBroker(config.getUri());
			
			// The broker is recorded only after start returns, so a failure here ends the loop and
			// leaves only the brokers already started in the map.
			service.start();
			brokerMap.put(config.getKeyName(), service);
			
			System.out.println(config.keyName+" 已启动,URI:"+config.getUri());
			
		}
	}
	
	
	public void closeAllBrokers() throws Exception{
		
		
		Iterator<BrokerService> servicesIterator = brokerMap.values().iterator();
		
		while(servicesIterator.hasNext()){
			BrokerService service = servicesIterator.next();
			service.stop();
		}
		
	}
	

	protected BrokerService createBroker(String uri) throws Exception {
		
		// The uri is a classpath resource path to a broker configuration, not a network address.
		Resource resource = new ClassPathResource(uri);
		
		BrokerFactoryBean factory = new BrokerFactoryBean(resource);
		factory.afterPropertiesSet();
		return factory.getBroker();
	}

	

	/**
	 * 内部类 用于封装启动配置
	 *
	 *
	 */
	  private  class BrokerConfig {
		
		private String uri;
	
		private String keyName;

		public String getUri() {
			return uri;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

		public String getKeyName() {
			return keyName;
		}

		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}

		
		
	}

	public void run() {
		
		try {
			System.out.println("closeAllBrokers() ;");
			this.closeAllBrokers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




}
