/*
 * Checked exception for the mq package; each of its four constructors passes the message and cause
 * unchanged to Exception.
 */
package com.meltano.mq;

public class MQServiceException extends Exception {
   
   public MQServiceException() {
		super();
	}
   public MQServiceException(String message) {
		super(message);
	}
   public MQServiceException(Throwable cause) {
		super(cause);
	}
   public MQServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
