/*
 * Has only an empty main method, so running it does nothing and exits.
 */
package com.meltano.activemq;

public class Test {

	
	public static void main(String args[]){
		
	}

}
