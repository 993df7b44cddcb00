/*
 * Pager data source that fetches CA rows from a fresh Client_CAService on each call, paged or
 * complete; sortKey and desc are not used, and the long offset is cast to int.
 */
package com.meltano.mq.client;

import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

public class Client_CAList extends DataInfoImpl {

	protected ListInfo getDataList(String sortKey, boolean desc, long offset, int maxPagesize) {
		Client_CAServiceInf nodeservice = new Client_CAService();
		return nodeservice.getMqNode((int) offset, maxPagesize);
	}

	protected ListInfo getDataList(String sortKey, boolean desc) {
		Client_CAServiceInf nodeservice = new Client_CAService();
		return nodeservice.getMqNode();

	}
}
