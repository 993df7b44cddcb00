/*
 * Supplies mirror rows for a paged list. The broker id comes from the BROKER_ID request parameter
 * and the RPC address from the rpcbrokeraddr request attribute, and the lookup goes through a
 * BrokerManagerInf proxy rather than the database.
 */
package com.meltano.mq.broker;

import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import com.meltano.mq.MQUtil;

/**
 * 
 * <p>Title: 镜像表信息 </p>
 */
public class MQ_MIRROR_TABLEList extends DataInfoImpl{
	@Override
	protected ListInfo getDataList(String sortKey, boolean desc, long offset,
			int maxPagesize) {
		// Integer.parseInt throws NumberFormatException if the parameter is absent or not a
		// number.
		int BROKER_ID = Integer.parseInt(request.getParameter("BROKER_ID"));
		String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
		BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		// Only offset 0 together with page size 0 takes the unpaged call; offset 0 with page size
		// 10 still takes the paged one.
		if(offset == 0 && maxPagesize == 0){
			return brokerMan.getMQ_MIRROR_TABLE(BROKER_ID);
		}else{
			return brokerMan.getMQ_MIRROR_TABLE((int)offset, maxPagesize, BROKER_ID);
		}
	}

	@Override
	protected ListInfo getDataList(String sortKey, boolean desc) {
		return getDataList(sortKey, desc, 0, 0);
	}

}
