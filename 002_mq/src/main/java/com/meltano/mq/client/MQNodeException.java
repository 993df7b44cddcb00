/*
 * Unchecked exception for node operations whose four constructors pass message and cause straight
 * to RuntimeException.
 */
package com.meltano.mq.client;

public class MQNodeException extends RuntimeException
{
    //~ Constructors -----------------------------------------------------------
	public MQNodeException() {
		super();
	}
	public MQNodeException(String message, Throwable cause) {
		super(message, cause);
	}
	public MQNodeException(String message) {
		super(message);
	}
	public MQNodeException(Throwable cause) {
		super(cause);
	}

}
