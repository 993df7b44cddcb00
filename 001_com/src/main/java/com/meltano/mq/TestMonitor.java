/*
 * Obtains an RPCMonitor proxy through MQUtil.getRPCService. It then queries brokers and tests,
 * starts and stops server "1", in that order.
 */
package com.meltano.mq;

import com.meltano.mq.rpc.RPCMonitor;


public class TestMonitor {
     public static void main(String[] args) throws MQServiceException{
    	 RPCMonitor rpc = MQUtil.getRPCService("(172.16.17.56:1185)/mq.monitorserivce", RPCMonitor.class);
    	 rpc.queryBrokers();	
    	 rpc.testMQServer("1");
    	 rpc.startMQServer("1"); 
    	 rpc.stopMQServer("1");
     }
}
