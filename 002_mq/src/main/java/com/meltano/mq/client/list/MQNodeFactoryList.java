/*
 * Supplies node-factory rows to a paged list tag. Both overrides read the node_factory_name
 * request parameter into a filter map and pass it to a new MQNodeFactoryManagerImpl; they differ
 * only in whether paging is requested. sortKey and desc are not forwarded.
 */
package com.meltano.mq.client.list;

import com.meltano.mq.client.MQNodeFactoryManager;
import com.meltano.mq.client.impl.MQNodeFactoryManagerImpl;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <p>Title: MQNodeFactoryList.java</p>
 *
 * <p>Description:消息节点工厂列表  </p>
 */
public class MQNodeFactoryList extends DataInfoImpl {
	

	/**
	 * 遍历所有节点工厂
	 */
	@Override
	protected ListInfo getDataList(String sortKey, boolean desc) {
		// A missing request parameter goes into the map as null, because getParameter returns null
		// for it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("node_factory_name", request.getParameter("node_factory_name"));		
		MQNodeFactoryManager manager = new MQNodeFactoryManagerImpl();		
		// Offset and page size of 0 with the paging flag false ask the manager for the whole
		// filtered set.
		return manager.queryMQNodeFactory(params,0,0,false);
	}

	// 分页
	@Override
	protected ListInfo getDataList(String sortKey, boolean desc,
			long offset, int maxPagesize) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("node_factory_name", request.getParameter("node_factory_name"));		
		MQNodeFactoryManager manager = new MQNodeFactoryManagerImpl();		
		// The manager takes an int offset, so the long offset is cast and must fit in an int.
		return manager.queryMQNodeFactory(params,(int)offset,maxPagesize,true);
	}

}
