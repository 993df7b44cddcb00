/*
 * Logger subclass that writes to standard output. The one-argument forms print the text alone.
 * logError(log, e) prints the stack trace before the text. The two-argument basic, debug, minimal
 * and rowlevel forms print "subject:log". The subject forms of detailed and both subject forms of
 * error are empty, so their messages are dropped.
 */
package com.meltano.mq;

import org.frameworkset.log.Logger;

public class TestLog extends Logger {
   private static final org.apache.log4j.Logger loger = org.apache.log4j.Logger.getLogger(TestLog.class);
   public void logBasic(String log) {
	   System.out.println(log);
	}

	@Override
	public void logDebug(String log) {
		System.out.println(log);
	}

	public void logDetailed(String log) {
		System.out.println(log);
	}
	public void logError(String log) {
		System.out.println(log);
	}
	
	@Override
	public void logError(String log, Throwable e) {
		e.printStackTrace();
		System.out.println(log);
	}

	public void logMinimal(String log) {
		System.out.println(log);
	}

	public void logRowlevel(String log) {
		System.out.println(log);
	}

	@Override
	public void logBasic(String subject, String log) {
		System.out.println(subject+":"+log);
		
	}

	@Override
	public void logDebug(String subject, String log) {
		System.out.println(subject+":"+log);
		
	}

	@Override
	public void logDetailed(String subject, String log) {
	}
	@Override
	public void logError(String subject, String log) {
	}
	
	@Override
	public void logError(String subject, String log, Throwable e) {
	}

	public void logMinimal(String subject, String log) {
		System.out.println(subject+":"+log);
		
	}

	public void logRowlevel(String subject, String log) {
		System.out.println(subject+":"+log);
		
	}

	

	
	
}
