/*
 * Feeds a pager with every routing-rule template, creating a fresh MQ_ROUTERS_TPLService on each
 * call; sortKey and desc are ignored and the paged form narrows offset to int.
 */
package com.meltano.mq.broker;

import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

public class MQ_ROUTERS_TPLList extends DataInfoImpl {
	private static final long serialVersionUID = 1L;

	protected ListInfo getDataList(String sortKey, boolean desc, long offset,
			int maxPagesize) {

		MQ_ROUTERS_TPLService service = new MQ_ROUTERS_TPLService();
		return service.getRouterTemplate((int) offset, maxPagesize);
	}

	protected ListInfo getDataList(String sortKey, boolean desc) {

		MQ_ROUTERS_TPLService service = new MQ_ROUTERS_TPLService();
		return service.getRouterTemplate();
	}

}
