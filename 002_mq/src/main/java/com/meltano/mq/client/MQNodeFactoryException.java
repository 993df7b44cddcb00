/*
 * Unchecked exception for node factory operations, with the four RuntimeException constructors
 * passing message and cause through unchanged.
 */
package com.meltano.mq.client;

public class MQNodeFactoryException extends RuntimeException
{
    //~ Constructors -----------------------------------------------------------
	public MQNodeFactoryException() {
		super();
	}
	public MQNodeFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
	public MQNodeFactoryException(String message) {
		super(message);
	}
	public MQNodeFactoryException(Throwable cause) {
		super(cause);
	}
	
    
}
