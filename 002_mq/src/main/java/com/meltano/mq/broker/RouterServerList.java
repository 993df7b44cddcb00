/*
 * Pager data source that ignores the sort arguments and loads router servers from a new
 * RouterServerService, either all rows or one page starting at the offset cast to int.
 */
package com.meltano.mq.broker;

import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

public class RouterServerList  extends DataInfoImpl {
	
	public RouterServerList() {
		
	}
	protected ListInfo getDataList(String sortKey, boolean desc) {
		return new RouterServerService().queryRouterServerList(null);
	}

	protected ListInfo getDataList(String sortKey, boolean desc, long offSet,
			int pageItemsize) {
		return new RouterServerService().queryRouterServerList(null,(int)offSet,pageItemsize,true);
	}
	

}
