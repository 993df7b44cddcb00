/*
 * Unchecked exception, so it can propagate without throws clauses; its four constructors only hand
 * message and cause to RuntimeException.
 */
package com.meltano.mq.transfer.exception;

public class ReceiveResumeException extends RuntimeException {

	public ReceiveResumeException() {
		super();
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ReceiveResumeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 */
	public ReceiveResumeException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public ReceiveResumeException(Throwable cause) {
		super(cause);
	}

	
}
