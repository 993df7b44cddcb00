/*
 * Supplies broker rows to a paging tag by calling BrokerManagerInf over RPC at the address in the
 * request attribute rpcbrokeraddr. The unpaged variant passes offset and page size zero, which the
 * paged variant turns into a full getBrokers call.
 */
package com.meltano.mq.broker;

import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import com.meltano.mq.MQUtil;

public class BrokerList extends DataInfoImpl {

	@Override
	protected ListInfo getDataList(String sortKey, boolean desc, long offset, int maxPagesize){
		
		String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
		BrokerManagerInf rpcBroker = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		// offset and page size both 0 means the full, unpaged list
		if(offset == 0 && maxPagesize == 0){
			return rpcBroker.getBrokers();
		}
		// The offset is narrowed to int. Sort key and direction are never passed to the service.
		return rpcBroker.getBrokers((int)offset, maxPagesize);
		
	}

	@Override
	protected ListInfo getDataList(String sortKey, boolean desc) {
		
		return getDataList(sortKey,desc,0,0);
	}

	
}
