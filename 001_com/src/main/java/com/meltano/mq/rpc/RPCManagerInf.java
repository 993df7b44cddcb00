package com.meltano.mq.rpc;

import com.meltano.mq.rpc.bean.RpcServer;
import com.frameworkset.util.ListInfo;

import java.util.List;
import java.util.Map;

/**
 * Remote service management. getRemoteMQServerList takes a slash-separated chain of nodes, and the
 * name "local" marks the end of that chain.
 */
public interface RPCManagerInf {

	/**
	 * Reports whether the service at rpcaddr can be reached. The address is handed on unchanged.
	 */
	public abstract boolean test(String rpcaddr);

	/**
	 * 根据id获取rpcServer对象实例
	 * @param id
	 * @return
	 */
	public abstract RpcServer getRpcServerById(String id);

	/**
	 * 判断是否存在
	 * @return
	 */
	public abstract boolean isExitsRpcServer();

	//判断ip或者服务名的RPC服务是否存在
	public abstract boolean isExitsRpcServer(String addr);

	/**
	 * 获取RPC服务列表
	 * @return
	 */
	public abstract List<RpcServer> getRpcServerList();

	/**
	 * 分页查询
	 * @param params map中包含了关键字
	 * @param offset
	 * @param maxPagesize 每页显示行数
	 * @param isPage 是否分页
	 * @return 
	 */
	public abstract ListInfo queryRpcServer(
			Map<String, String> params, int offset, int maxPagesize,
			boolean isPage);

	/**
	 * 添加新的RPC服务
	 * @param rpcServer
	 * @return
	 * @throws RpcServerException
	 */
	public abstract boolean addRpcServer(RpcServer rpcServer)
			throws RpcServerException;

	/**
	 * 删除RPC服务
	 * 可以单个删除或批量删除
	 * @param rpcIds
	 * @return
	 * @throws RpcServerException
	 */
	public abstract boolean delRpcServer(String[] rpcIds)
			throws RpcServerException;

	/**
	 * 修改RPC服务器信息
	 * 修改的时候无法修改name、ip、port
	 * @param rpcServer
	 * @return
	 * @throws RpcServerException 
	 */
	public abstract boolean upRpcServer(RpcServer rpcServer)
			throws RpcServerException;

	/**
	 * name是否已存在
	 * @param rpcName
	 * @return
	 */
	public abstract boolean isExitsSameName(String rpcName);

	/**
	 * 获取远程服务中MQSERVER的列表
	 * @return
	 */
	public abstract List<Object> getRemoteMQServerList(String address);

}
