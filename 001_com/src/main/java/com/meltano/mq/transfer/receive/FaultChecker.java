/*
 * Health check that returns true only when both the database and the message broker respond. The
 * two DAO validations run first, and the broker is probed through the monitor only if they pass.
 * The database probe locks a static object shared by all instances, while the broker probe locks a
 * per-instance one.
 */
package com.meltano.mq.transfer.receive;

import com.meltano.mq.transfer.MQHugeMessageScheduleDaoImpl;
import com.meltano.mq.transfer.SegmentRecvCacheDaoImpl;

public class FaultChecker  extends Checker {
	static final MQHugeMessageScheduleDaoImpl scheduleDao = new MQHugeMessageScheduleDaoImpl();
	static final SegmentRecvCacheDaoImpl segmentCacheDao = new SegmentRecvCacheDaoImpl();
	@Override
	public boolean check()
	{
		boolean dbup = testDB();
		boolean jmsup = false;
		if(!dbup)
			return false;
		else
		{
		    jmsup = testJms();
		}
		    
		return  dbup && jmsup;
	}
	final Object jmsTestLock = new Object();
	private boolean testJms() {
		
		synchronized (jmsTestLock) {
			return this.monitor.validateMQClient();
		}
	}
	
	
	final static Object dbTestLock = new Object();
	private boolean testDB() {
		synchronized (dbTestLock) {
			return scheduleDao.validate()
				&& segmentCacheDao.validate();
		}
	}
	
}
