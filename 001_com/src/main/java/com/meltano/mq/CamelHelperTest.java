/*
 * Starts ten MyThread threads, each given its own new CamelHelper without a server id.
 */
package com.meltano.mq;

public class CamelHelperTest {
	
	public static void main(String[] args) {
		for(int i = 0; i < 10; i++)
		{
			final  CamelHelper camelHelper = new CamelHelper();
			MyThread tt = new MyThread(camelHelper);
			tt.start();
		}
    	
	}
	

}
