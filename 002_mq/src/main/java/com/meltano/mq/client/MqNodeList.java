/*
 * Supplies the pager with MQ node records filtered by the nodeName_ request parameter, either one
 * page at a time or as a full list, using a new MqNodeService on each call.
 */
package com.meltano.mq.client;

import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import java.util.HashMap;
import java.util.Map;

public class MqNodeList extends
		DataInfoImpl {
	protected ListInfo getDataList(
			String sortKey, boolean desc,
			long offset, int maxPagesize) {
		MqNodeServiceInf service = new MqNodeService();
		Map<String, String> params = new HashMap<String,String>();
		String nodeName_ = request.getParameter("nodeName_");
		params.put("nodeName_",nodeName_);
		// The long offset is cast to int, so an offset above 2147483647 wraps to a negative value.
		return service.getMqNode(params,(int)offset, maxPagesize);
	}

	@Override
	protected ListInfo getDataList(String sortKey, boolean desc) {
		MqNodeServiceInf dao = new MqNodeService();
		Map<String, String> paras = new HashMap<String, String>();
		String nodeName_ = request.getParameter("nodeName_");
		paras.put("nodeName_",nodeName_);
		return dao.getMqNode(paras);
	}
}
