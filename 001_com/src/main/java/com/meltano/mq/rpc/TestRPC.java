/*
 * Manual RPC checks: testStatic calls the statistic service locally, then through a remote
 * address, printing elapsed milliseconds on success or failure; main starts the RPC servers and
 * prints whether the remote broker service answers.
 */
package com.meltano.mq.rpc;

import com.meltano.mq.MQUtil;

import org.frameworkset.spi.remote.RPCHelper;

public class TestRPC {
	
	public static void testStatic(){
		StatisticServiceInf inf = MQUtil.getRPCService("mq.staticserivce", StatisticServiceInf.class);
		inf.test();
		System.out.println("--------------");
		// If the remote lookup throws, start is still 0, so the failure line prints the whole
		// current time in milliseconds.
		long start = 0l;
		try{
			StatisticServiceInf rpcinf = MQUtil.getRPCService("(172.16.17.218:1185)/mq.staticserivce", StatisticServiceInf.class);
			start = System.currentTimeMillis();
			rpcinf.test();
			long end = System.currentTimeMillis();
			System.out.println("正常 = " + (end - start));
		}catch(Exception e){
			long end = System.currentTimeMillis();
			System.out.println("异常 = " + (end - start));
		}
	}
	
	 public static void main(String[] args) {
		 try{
			 RPCHelper.getRPCHelper().startServers();
			 boolean state = MQUtil.testRpcConn("(172.16.17.218:1185)/mq.brokerservice");
			 System.out.println(state);
		 }catch (Exception e) {
			 System.out.println("wshibai");
		}
	 
	 }
}
