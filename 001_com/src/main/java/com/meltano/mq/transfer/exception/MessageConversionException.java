package com.meltano.mq.transfer.exception;

/**
 * Checked, and deliberately not a JMSException, so callers can catch it after JMSException.
 */
public class MessageConversionException extends Exception{

	public MessageConversionException() {
		super();
	}

	/**
	 * @param message
	 * @param cause
	 */
	public MessageConversionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 */
	public MessageConversionException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public MessageConversionException(Throwable cause) {
		super(cause);
	}

}
