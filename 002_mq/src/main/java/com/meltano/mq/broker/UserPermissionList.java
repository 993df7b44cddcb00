/*
 * Pager data source that lists a user's permissions on a broker by calling that broker over RPC.
 * Each call puts the userid and BROKER_ID request parameters into a map and reads the broker
 * address from the rpcbrokeraddr request attribute, which must be set before the pager runs. The
 * paged form also passes the offset, cast to int, and the page size. Neither form uses the sort
 * arguments.
 */
package com.meltano.mq.broker;

import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import java.util.HashMap;
import java.util.Map;

import com.meltano.mq.MQUtil;

public class UserPermissionList extends DataInfoImpl {
    @Override
    protected ListInfo getDataList(String sortKey, boolean desc) {
        String userid = request.getParameter("userid");
        String BROKER_ID = request.getParameter("BROKER_ID");
        Map map = new HashMap();
        map.put("userid",userid) ;
        map.put("BROKER_ID",BROKER_ID) ;
        String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
        BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
        return brokerMan.getUserPermisstions(map);
    }

    @Override
    protected ListInfo getDataList(String sortKey, boolean desc, long offset, int maxPagesize) {
        String userid = request.getParameter("userid");
        String BROKER_ID = request.getParameter("BROKER_ID");
        Map map = new HashMap();
        map.put("userid",userid) ;
        map.put("BROKER_ID",BROKER_ID) ;
        String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
        BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
        return brokerMan.getUserPermisstions(map,(int)offset, maxPagesize);
    }
}
