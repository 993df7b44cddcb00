/*
 * Adapts MQ_MON_TABLEService to the pager and creates a fresh service on every call. The
 * two-argument form lists all monitors, and the four-argument form lists one page, with the long
 * offset narrowed to int.
 */
package com.meltano.mq.broker;

import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

/**
 * 
 * <p>Title: 监控MQ </p>
 */
public class MQ_MON_TABLEList extends DataInfoImpl{

	
	@Override
	protected ListInfo getDataList(String sortKey, boolean desc) {
		MQ_MON_TABLEService service = new MQ_MON_TABLEService();
		return service.queryMon();
	}

	@Override
	protected ListInfo getDataList(String sortKey, boolean desc, long offset,
			int maxPagesize) {
		MQ_MON_TABLEService service = new MQ_MON_TABLEService();
		return service.queryMon((int)offset, maxPagesize);
	}

}
