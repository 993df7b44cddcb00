/*
 * Starts the RPC services first, then the MQ server named "MQ131", in that order.
 */
package com.meltano.mq;

import org.frameworkset.spi.remote.RPCHelper;

public class TestMQHelperFactory {
	
	public static void testStartMQServerByName(){
		RPCHelper.getRPCHelper().startRPCServices();
		MQHelperFactory.startMQServerByName("MQ131");	

	}
	
	public static void main(String[] args){
		testStartMQServerByName();
	}

}
