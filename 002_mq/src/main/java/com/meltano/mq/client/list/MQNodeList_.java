/*
 * Feeds message-node rows to a paged list tag, filtered by the node_name and dest_type request
 * parameters. Each override builds the same two-key map and queries a new MQNodeManagerImpl. Only
 * the paged override forwards offset and page size.
 */
package com.meltano.mq.client.list;

import com.meltano.mq.client.MQNodeManager;
import com.meltano.mq.client.impl.MQNodeManagerImpl;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息节点 展示列表
 */
public class MQNodeList_ extends DataInfoImpl {
	
	@Override
	/**
	 * 消息节点信息列表
	 */
	protected ListInfo getDataList(String sortKey, boolean desc) {
		// Either parameter absent from the request is stored as null, since getParameter returns
		// null for it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("node_name", request.getParameter("node_name"));	
		params.put("dest_type", request.getParameter("dest_type"));	
		MQNodeManager mqNodeManager = new MQNodeManagerImpl();
		
		// Zero offset and page size with the flag false request the full filtered list rather than
		// one page.
		return mqNodeManager.queryMQNodeList(params,0,0,false);
	}

	// 分页
	@Override
	protected ListInfo getDataList(String sortKey, boolean desc,
			long offset, int maxPagesize) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("node_name", request.getParameter("node_name"));	
		params.put("dest_type", request.getParameter("dest_type"));	
		MQNodeManager mqNodeManager = new MQNodeManagerImpl();
		// The long offset is cast to int, so it must fit in an int.
		return mqNodeManager.queryMQNodeList(params,(int)offset,maxPagesize,true);
	}
}
