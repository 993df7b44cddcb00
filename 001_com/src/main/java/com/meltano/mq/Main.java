/*
 * Starts ActiveMQ brokers through BrokerSupport. Each command-line key is looked up in a
 * key-to-URI map and added, and an unknown key throws before any broker starts. With no arguments,
 * "activemq.xml" is added under key "mq".
 */
package com.meltano.mq;

import java.util.HashMap;

public class Main {

	public static void main(String[] args) throws Exception {
	  HashMap<String,String> urimapping = new HashMap<String,String>();
	  String mq = "activemq.xml";
	  BrokerSupport brokerSupport = new BrokerSupport();
	  System.setProperty("activemq.base", "D:\\apache-activemq-5.2.0-bin\\apache-activemq-5.2.0");
	  if(args.length > 0)
	  {
		  for(String key : args)
		  {
			  String uri = urimapping.get(key);
			  if(uri == null)
			  {
				  throw new Exception("Wrong Key: "+key + "\n Only Support: " + "hnszf,hnsw,csszf,cssw,czszf,czbhq");
			  }
			  brokerSupport.addUri(key,uri);
		  }
	  }
	  else
	  {
		  brokerSupport.addUri("mq",mq);
	  }
	  
	  // The hook is registered before startOrderBrokers, so the JVM runs BrokerSupport on shutdown
	  // even if startup fails part way.
	  Runtime.getRuntime().addShutdownHook(new Thread(brokerSupport));
	  brokerSupport.startOrderBrokers();
	}

}
