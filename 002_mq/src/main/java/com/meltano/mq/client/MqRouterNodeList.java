/*
 * Feeds the pager tag base class with router-node lists from a new MqRouterNodeService on each
 * call, either one page or the full list. The sort key and order are not passed on.
 */
package com.meltano.mq.client;

import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

public class MqRouterNodeList extends DataInfoImpl {
	protected ListInfo getDataList(String sortKey, boolean desc, long offset,
			int maxPagesize) {
		MqRouterNodeService service = new MqRouterNodeService();
		return service.getMqRouterNode((int) offset, maxPagesize);
	}

	protected ListInfo getDataList(String sortKey, boolean desc) {
		MqRouterNodeService service = new MqRouterNodeService();
		return service.getMqRouterNode();
	}
}
