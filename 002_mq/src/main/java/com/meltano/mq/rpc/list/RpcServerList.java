/*
 * Supplies RPC server rows to the framework's pager base class by asking a new
 * RpcServerManagerImpl for them with an empty parameter map.
 */
package com.meltano.mq.rpc.list;

import com.meltano.mq.rpc.RpcServerManager;
import com.meltano.mq.rpc.impl.RpcServerManagerImpl;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import java.util.HashMap;
import java.util.Map;

public class RpcServerList extends DataInfoImpl{
	/**
	 * Unpaged variant: passes offset 0, page size 0 and false to queryRpcServer.
	 */
	protected ListInfo getDataList(String sortKey, boolean desc) {
		Map<String, String> params = new HashMap<String, String>();
		int offset = 0;
		int pagesize = 0;
		RpcServerManager rpc = new RpcServerManagerImpl();
		return rpc.queryRpcServer(params, offset, pagesize, false);
	}

	/**
	 * Paged variant: narrows the long offset to int and passes true instead of false.
	 */
	protected ListInfo getDataList(String sortKey, boolean desc, long offset, int maxPagesize) {
		Map<String, String> params = new HashMap<String, String>();
		RpcServerManager rpc = new RpcServerManagerImpl();
		return rpc.queryRpcServer(params,(int)offset, maxPagesize, true);
	}

}
