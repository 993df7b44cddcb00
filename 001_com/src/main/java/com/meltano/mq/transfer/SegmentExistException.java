package com.meltano.mq.transfer;

/**
 * Thrown by SegmentRecvCacheDao.insert for a segment that is already cached, i.e. a redelivery.
 */
public class SegmentExistException extends Exception {

	public SegmentExistException(String message) {
		super(message);
	}

	public SegmentExistException(String message, Throwable cause) {
		super(message, cause);
	}

}
