/*
 * Lists the physical nodes under one virtual node for a pager by calling a remote broker manager.
 * Both methods put the VIRTUAL_NODEID request parameter into a map under that same key and look up
 * the service at the address held in the rpcbrokeraddr request attribute. sortKey and desc are
 * ignored.
 */
package com.meltano.mq.broker;

import com.meltano.mq.rpc.BrokerManagerInf;
import com.frameworkset.common.tag.pager.DataInfoImpl;
import com.frameworkset.util.ListInfo;

import java.util.HashMap;
import java.util.Map;

import com.meltano.mq.MQUtil;

/**
 * <p>Title: REAL_NODEList</p>
 *
 * <p>Description: 跟据虚拟节点ID取得物理节点列表</p>
 */
public class REAL_NODEList
    extends DataInfoImpl {
  public REAL_NODEList() {
  }

  protected ListInfo getDataList(String sortKey,boolean desc) {
    String VIRTUAL_NODEID = request.getParameter("VIRTUAL_NODEID");
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("VIRTUAL_NODEID",VIRTUAL_NODEID);
    String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
    BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
    return brokerMan.getMQ_REAL_NODESList(params);
  }

  protected ListInfo getDataList(String sortKey,boolean desc,long offset,int maxPagesize) {
	String VIRTUAL_NODEID = request.getParameter("VIRTUAL_NODEID");
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("VIRTUAL_NODEID",VIRTUAL_NODEID);
    String rpcbrokeraddr = (String)request.getAttribute("rpcbrokeraddr");
    BrokerManagerInf brokerMan = MQUtil.getRPCService(rpcbrokeraddr, BrokerManagerInf.class);
    // The paged call narrows offset to int and passes the page size, the same parameter map and
    // the flag true.
    return brokerMan.getMQ_REAL_NODESList( (int) offset,maxPagesize,params, true);

  }

}
