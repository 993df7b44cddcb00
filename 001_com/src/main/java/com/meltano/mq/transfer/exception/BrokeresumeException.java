/*
 * Checked exception, so callers must catch or declare it; its four constructors pass message and
 * cause straight to Exception.
 */
package com.meltano.mq.transfer.exception;

public class BrokeresumeException extends Exception{

	public BrokeresumeException() {
		super();
	}

	/**
	 * @param message
	 * @param cause
	 */
	public BrokeresumeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 */
	public BrokeresumeException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public BrokeresumeException(Throwable cause) {
		super(cause);
	}

}
