package com.meltano.mq;

/**
 * Unchecked wrapper, so callers need not declare the checked exceptions Camel methods throw.
 */
public class CamelException extends RuntimeException {
	/**
	 * Creates a new instance of <code>CamelException</code> without
	 * detail message.
	 */
	public CamelException() {
	}


	/**
	 * Constructs an instance of <code>CamelException</code> with the
	 * specified detail message.
	 * @param msg the detail message.
	 */
	public CamelException(String msg) {
		super(msg);
	}

	public CamelException(Throwable cause) {
		super(cause);
	}


	public CamelException(String message, Throwable cause) {
		super(message,cause);
	}

}
