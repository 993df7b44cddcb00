/*
 * Supplies one group's permissions on one broker to a paging tag, fetched over RPC from the
 * BrokerManagerInf at the request attribute rpcbrokeraddr. Both variants build the same map from
 * the request parameters groupid and BROKER_ID. They differ only in whether an offset and page
 * size are sent.
 */
package com.meltano.mq.broker;

import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import java.util.HashMap;
import java.util.Map;

import com.meltano.mq.MQUtil;

public class GroupPermissionList extends DataInfoImpl {

	@SuppressWarnings("deprecation")
	@Override
	protected ListInfo getDataList(String key, boolean desc) {
		 String groupid = request.getParameter("groupid");
		 String BROKER_ID = request.getParameter("BROKER_ID");
		 // Both keys are always put, so a missing request parameter reaches the service as a null
		 // value under its key rather than as an absent key.
		 Map map = new HashMap();
		 map.put("groupid", groupid);
		 map.put("BROKER_ID", BROKER_ID);
		 
		 String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
		 BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		 return brokerMan.getGroupPermisstions(map);
	}

	@Override
	protected ListInfo getDataList(String key, boolean desc, long offset, int maxPagesize) {
		 String groupid = request.getParameter("groupid");
		 String BROKER_ID = request.getParameter("BROKER_ID");
		 Map map = new HashMap();
		 map.put("groupid", groupid);
		 map.put("BROKER_ID", BROKER_ID);
		 
		 String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
		 BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		 // The long offset is cast to int, so an offset above Integer.MAX_VALUE would wrap. Sort
		 // key and direction are ignored.
		 return brokerMan.getGroupPermisstions(map,(int)offset,maxPagesize);
	}

}
