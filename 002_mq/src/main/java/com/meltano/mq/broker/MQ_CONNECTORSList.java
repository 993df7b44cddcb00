/*
 * Supplies connector rows to a paging tag. getDataList reads the broker id and RPC address from
 * the current request, gets a BrokerManagerInf proxy through MQUtil, and asks it for one page or
 * for every connector of the broker.
 */
package com.meltano.mq.broker;

import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import com.meltano.mq.MQUtil;

public class MQ_CONNECTORSList extends DataInfoImpl{

    protected ListInfo getDataList(String sortKey,boolean desc,
                                   long offset,int maxPagesize){
    	// A missing or non-numeric BROKER_ID parameter throws NumberFormatException out of this
    	// method.
    	int BROKER_ID = Integer.parseInt(request.getParameter("BROKER_ID"));
    	String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
		BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		// offset和maxPagesize均为0时不分页
		if(offset == 0 && maxPagesize==0){
			return brokerMan.getMQ_CONNECTORS(BROKER_ID);
		}
		
		// offset is narrowed from long to int for the remote call.
		return brokerMan.getMQ_CONNECTORS((int)offset,  maxPagesize,BROKER_ID);    
    }

    /**
     * Passing 0 and 0 takes the unpaged branch; sortKey and desc reach no query.
     */
    protected ListInfo getDataList(String sortKey,boolean desc){
    	return getDataList( sortKey, desc,0,
                0);
    }
}
