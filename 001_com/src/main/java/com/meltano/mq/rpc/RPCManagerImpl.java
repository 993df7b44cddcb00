/*
 * Serves RPC-server records and remote MQ server lookups. Each record method builds a new
 * RpcServerManagerImpl and passes its arguments straight to it, so no state is kept between calls.
 * getRemoteMQServerList resolves a slash-separated chain of node names one hop at a time, calling
 * this same interface on each remote node. isExitsRpcServer(String) chooses between a name check
 * and an address match over the full server list.
 */
package com.meltano.mq.rpc;

import com.meltano.mq.MQUtil;
import com.meltano.mq.broker.BrokerServerService;
import com.meltano.mq.rpc.bean.RpcServer;
import com.meltano.mq.rpc.impl.RpcServerManagerImpl;
import com.frameworkset.util.ListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 远程服务管理接口的实现
 *
 */
public class RPCManagerImpl implements RPCManagerInf{

	/**
	 * 添加新的RPC服务
	 */
	public boolean addRpcServer(RpcServer rpcServer) throws RpcServerException {
		RpcServerManager manager = new RpcServerManagerImpl();
		return manager.addRpcServer(rpcServer);
	}
	
	/**
	 * 删除RPC服务
	 * 可以单个删除或批量删除
	 */
	public boolean delRpcServer(String[] rpcIds) throws RpcServerException {
		RpcServerManager manager = new RpcServerManagerImpl();
		return manager.delRpcServer(rpcIds);
	}
	
	
	/**
	 * 根据id获取rpcServer对象实例
	 * @param id
	 * @return
	 */
	public RpcServer getRpcServerById(String id){
		RpcServerManager manager = new RpcServerManagerImpl();
		return manager.getRpcServerById(id);		
	}
	
	
	/**
	 * 获取RPC服务列表
	 * @return
	 */
	public List<RpcServer> getRpcServerList(){
		RpcServerManager manager = new RpcServerManagerImpl();	
		return manager.getRpcServerList();
	}
	
	
	/**
	 * 判断是否存在
	 * @return
	 */
	public boolean isExitsRpcServer(){
		RpcServerManager manager = new RpcServerManagerImpl();
		return manager.isExitsRpcServer();		
	}

	/**
	 * name是否已存在
	 */
	public boolean isExitsSameName(String rpcName){
		RpcServerManager manager = new RpcServerManagerImpl();
		return manager.isExitsSameName(rpcName);		
	}
	
	/**
	 * 分页查询
	 * @param params map中包含了关键字
	 * @param offset
	 * @param maxPagesize 每页显示行数
	 * @param isPage 是否分页
	 * @return 
	 */
	public ListInfo queryRpcServer(Map<String, String> params, int offset, int maxPagesize, boolean isPage){
		RpcServerManager manager = new RpcServerManagerImpl();	
		return manager.queryRpcServer(params, offset, maxPagesize, isPage);
	}
	
	/**
	 * 修改RPC服务器信息
	 * 修改的时候无法修改name、ip、port
	 */
	public boolean upRpcServer(RpcServer rpcServer) throws RpcServerException {
		RpcServerManager manager = new RpcServerManagerImpl();
		return manager.upRpcServer(rpcServer);	
	}
	
	
	/**
	 * 获取远程服务中MQSERVER的列表
	 * @return
	 */
	public List<Object> getRemoteMQServerList(String address){
		
		//local节点
		if(address.equals("local")){
			// "local" ends the node chain: the MQ servers of this node. A null address throws
			// NullPointerException at the equals call.
			return new ArrayList<Object>(new BrokerServerService().getBrokers().getDatas());
		}
		
		// Splits off the first hop. For "a/b", firstnode is "a" and nextnode is "b". For a lone
		// "b", firstnode is "b" and nextnode becomes "local", so that last node answers from its
		// own brokers.
		int tokenidx = address.indexOf('/');
		String firstnode = null;
		String nextnode = address.substring(tokenidx+1);
		if(tokenidx == -1){
			firstnode = address;
			nextnode = "local";
		}else{
			firstnode = address.substring(0,tokenidx);
			nextnode = address.substring(tokenidx+1);
		}
		// The service id points at the manager service on firstnode over rest. The proxy's
		// getRemoteMQServerList repeats this split there with the shorter chain.
		String firstnodeurl = "(rest::" + firstnode + ")/";
		String serviceid = firstnodeurl+RpcnameProperties.MQ_RPCMANAGERSERVICE;
		RPCManagerInf instance = MQUtil.getRPCService(serviceid, RPCManagerInf.class);
		return instance.getRemoteMQServerList(nextnode);
		
	}

	//判断ip或者服务名的RPC服务是否存在
	public boolean isExitsRpcServer(String addr){
		
		// Any dot makes addr count as an address; a value without dots goes to the name check.
		int tokenidx = addr.indexOf('.');
		//非ip：按名称
		if(tokenidx == -1){
			return isExitsSameName(addr);
		}
		//ip：按登记的地址（ip或ip:端口）
		for (RpcServer server : getRpcServerList())
			if (addr.equals(server.getRpc_addr()) || server.getRpc_addr().startsWith(addr + ":"))
				return true;
		return false;
	}

	//测试远程服务是否存在
	public boolean test(String rpcaddr) {
		return MQUtil.testRpcConn(rpcaddr);
	}
	
}
