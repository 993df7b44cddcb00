/*
 * Pager data source that lists the virtual nodes of one broker through the broker's RPC interface
 * instead of the local database. The BROKER_ID request parameter goes into the params map, and the
 * address comes from the rpcbrokeraddr request attribute. The unpaged form asks for every matching
 * node, and the paged form passes the offset, cast to int, and the page size with pagination on.
 */
package com.meltano.mq.broker;

import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import java.util.HashMap;
import java.util.Map;

import com.meltano.mq.MQUtil;

public class VIRTUAL_NODEList extends DataInfoImpl {
    @Override
    protected ListInfo getDataList(String sortKey, boolean desc) {
        String BROKER_ID = request.getParameter("BROKER_ID");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BROKER_ID",BROKER_ID);
        String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
        BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
        return brokerMan.getMQ_VIRTUAL_NODESList(params);
    }

    @Override
    protected ListInfo getDataList(String sortKey, boolean desc, long offset, int maxPagesize) {
        String BROKER_ID = request.getParameter("BROKER_ID");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BROKER_ID",BROKER_ID);
        String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
        BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
        return brokerMan.getMQ_VIRTUAL_NODESList((int)offset,maxPagesize, params,true);
        
    }
}
