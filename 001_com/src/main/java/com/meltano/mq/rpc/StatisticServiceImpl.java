/*
 * Implements StatisticServiceInf with a test method that does nothing.
 */
package com.meltano.mq.rpc;

public class StatisticServiceImpl implements StatisticServiceInf{
 
	@Override
	public void test() {
		
	}

}
