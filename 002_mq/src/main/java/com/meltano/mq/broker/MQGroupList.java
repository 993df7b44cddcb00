/*
 * Supplies the groups of the broker named by the request parameter BROKER_ID to a paging tag,
 * fetched over RPC from the BrokerManagerInf at the request attribute rpcbrokeraddr. The paged
 * variant passes the offset, narrowed to int, and the page size, while the unpaged variant asks
 * for all groups.
 */
package com.meltano.mq.broker;

import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import com.meltano.mq.MQUtil;

public class MQGroupList extends DataInfoImpl {

	@Override
	protected ListInfo getDataList(String sortKey, boolean desc, long offset, int maxPagesize){
		
		// The raw parameter string is passed on unchanged, and it is null if the request lacks
		// BROKER_ID; sort key and direction are unused.
		String brokerId = request.getParameter("BROKER_ID");
		
		String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
		BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		
		return brokerMan.getMQGroup(brokerId,(int)offset,maxPagesize);
		
	}

	@Override
	protected ListInfo getDataList(String sortKey, boolean desc) {
		String brokerId = request.getParameter("BROKER_ID");
		
		String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
		BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		
		return brokerMan.getMQGroup(brokerId);
	}

	
}
