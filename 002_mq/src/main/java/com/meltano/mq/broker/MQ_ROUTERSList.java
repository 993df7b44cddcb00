/*
 * Supplies a pager with one broker's routing-rule rows by calling a remote broker manager instead
 * of the database. Both fetch methods read the broker id from the ID request parameter (with 0
 * passed as the default), the owner type from the ownerType parameter, and the RPC address from
 * the rpcbrokeraddr request attribute. sortKey and desc are ignored.
 */
package com.meltano.mq.broker;

import com.meltano.mq.MQUtil;
import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;


/**
 * <p>Title: MQ_ROUTERSList</p>
 *
 * <p>Description: 路由管理数据列表</p>
 */
public class MQ_ROUTERSList extends DataInfoImpl {

	protected ListInfo getDataList(String sortKey, boolean desc, long offset,
			int maxPagesize) {
		int broker_id = MQUtil.getIntFromRequest(request, "ID",0);
        String ownerType = request.getParameter("ownerType");
        String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
        BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		// The long offset is narrowed to int for the remote call, and the page size is passed
		// through unchanged.
		return brokerMan.getMqRouter((int) offset, maxPagesize, broker_id,ownerType);
	}

	protected ListInfo getDataList(String sortKey, boolean desc) {

        String ownerType = request.getParameter("ownerType");
		int broker_id = MQUtil.getIntFromRequest(request, "ID",0);
        String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
        BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
		return brokerMan.getMqRouter(broker_id,ownerType);
	}

}
