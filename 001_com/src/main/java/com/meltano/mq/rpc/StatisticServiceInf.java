/*
 * Declares one no-argument test call, which TestRPC invokes locally and remotely.
 */
package com.meltano.mq.rpc;

public interface StatisticServiceInf {
	public void test();
	
	
}
