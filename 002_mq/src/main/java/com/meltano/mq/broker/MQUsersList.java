/*
 * Supplies the pager with the MQ users of the broker named by the request's BROKER_ID parameter,
 * fetched through a BrokerManagerInf RPC proxy at the request's rpcbrokeraddr attribute.
 */
package com.meltano.mq.broker;

import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import com.meltano.mq.MQUtil;

public class MQUsersList extends  DataInfoImpl {

	@Override
	protected ListInfo getDataList(String sortKey, boolean desc, long offset,
			int maxPagesize) {
		// A missing or non-numeric BROKER_ID throws NumberFormatException.
		int BROKER_ID = Integer.parseInt(request.getParameter("BROKER_ID"));
		String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
		BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		// 不分页时查询全部用户
		if(offset == 0 && maxPagesize == 0)
			return brokerMan.getMQUsers(BROKER_ID);
		else
			return brokerMan.getMQUsers((int)offset, maxPagesize,BROKER_ID);
	}

	@Override
	protected ListInfo getDataList(String sortKey, boolean desc) {
		// Offset 0 with size 0 takes the unpaged branch above.
		return getDataList(sortKey, desc, 0l, 0);
		
	}

}
