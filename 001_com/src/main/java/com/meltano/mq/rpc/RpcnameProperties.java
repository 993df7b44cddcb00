/*
 * String names for the monitor, broker and RPC-manager services.
 */
package com.meltano.mq.rpc;

public class RpcnameProperties {
	
	public static final String MQ_MONITORSERVICE = "mq.monitorserivce";
	public static final String MQ_BROKERSERVICE = "mq.brokerservice";
	public static final String MQ_RPCMANAGERSERVICE = "mq.rpcmanagerservice";
	

}
