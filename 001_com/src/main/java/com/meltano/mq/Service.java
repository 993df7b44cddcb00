/*
 * Start and stop contract; either method may throw any exception.
 */
package com.meltano.mq;

public interface Service {
	public void start() throws Exception;
	public void stop() throws Exception;
}
