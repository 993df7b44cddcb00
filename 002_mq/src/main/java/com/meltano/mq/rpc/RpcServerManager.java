package com.meltano.mq.rpc;

import com.meltano.mq.rpc.bean.RpcServer;
import com.frameworkset.util.ListInfo;

import java.util.List;
import java.util.Map;

public interface RpcServerManager {
	/**
	 * @description 新增RPC服务
	 * @param rpcServer
	 * @throws RpcServerException
	 */
	public boolean addRpcServer(RpcServer rpcServer)throws RpcServerException;
	/**
	 * @description 删除RPC服务
	 * @param rpcId 服务id
	 * @return
	 */
	public boolean delRpcServer(String[] rpcId) throws RpcServerException;
	/**
	 * @description 修改RPC服务
	 * @param rpcServer
	 * @return
	 * @throws RpcServerException
	 */
	public boolean upRpcServer(RpcServer rpcServer)throws RpcServerException;
	/**
	 * @description 是否存在RPC服务
	 */
	public boolean isExitsRpcServer();
	/**
	 * @description 根据ID获取RPC服务
	 * @param id
	 * @return
	 */
	public RpcServer getRpcServerById(String id);
	/**
	 * @description 根据名称获取RPC服务
	 * @param name
	 * @return
	 */
	public RpcServer getRpcServerByName(String name);
	/**
	 * @description 是否存在相同名称和RPCservice
	 * @param rpcName
	 * @return
	 */
	public boolean isExitsSameName(String rpcName);
	
	/*****************************************************
	 ****************数据查询**************************** 
	 *****************************************************/
	/**
	 * @description 查询RPC服务列表 
	 * @param params
	 * @param offset
	 * @param maxPagesize
	 * @param isPage 是否分页
	 * @return
	 */
	public ListInfo queryRpcServer(Map<String, String> params, int offset, int maxPagesize,boolean isPage);	
	/**
	 * @description 获取全部RPC服务
	 * @return
	 */
	public List<RpcServer> getRpcServerList();
}
