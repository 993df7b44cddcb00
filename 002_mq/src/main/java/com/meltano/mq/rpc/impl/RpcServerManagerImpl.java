/*
 * Stores RPC server definitions in the rpc_server table of the "mq" data source through
 * frameworkset pool helpers. Write operations wrap SQLException in RpcServerException. Reads print
 * the stack trace and return null or false instead, so a null or false result may mean a failed
 * query. Each call creates its own PreparedDBUtil or DBUtil, so no statement state is shared
 * between methods. Insert ids come from a synchronized key generator.
 */
package com.meltano.mq.rpc.impl;

import com.meltano.mq.rpc.RpcServerException;
import com.meltano.mq.rpc.RpcServerManager;
import com.meltano.mq.rpc.bean.RpcServer;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: RpcServerManagerImpl.java</p>
 *
 * <p>Description: 实现</p>
 */
public class RpcServerManagerImpl implements RpcServerManager{
	/* 
	 * 新增RPC服务
	 */
	@Override
	public boolean addRpcServer(RpcServer rpcServer)
	throws RpcServerException {
		PreparedDBUtil pdb = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		
		sql.append("insert into rpc_server(ID,RPC_NAME,RPC_PROTOCOL,")
		.append("RPC_ADDR,RPC_USER,RPC_PASSWORD,RPC_MC) values(?,?,?,?,?,?,?)");
		
		try {
			// Bind order must follow the column list: id, name, protocol, address, user, password,
			// machine flag.
			pdb.preparedInsert("mq", sql.toString());
			// A fresh id is drawn on every insert, and any id already on the bean is ignored.
			pdb.setString(1, getSEQ_RPC_SERVER());
			pdb.setString(2, rpcServer.getRpc_name());
			pdb.setString(3, rpcServer.getRpc_protocol());
			pdb.setString(4, rpcServer.getRpc_addr());
			pdb.setString(5, rpcServer.getRpc_user());
			pdb.setString(6, rpcServer.getRpc_password());
			pdb.setInt(7, rpcServer.getRpc_mc());

			pdb.executePrepared();
			return true;
		} catch (SQLException e) {
			
			e.printStackTrace();
			throw new RpcServerException(e);
		}
	}
	/* 
	 * 删除rpc服务
	 */
	@Override
	public boolean delRpcServer(String[] rpcId)
			throws RpcServerException {
		// A null or empty array is rejected before any SQL runs.
		if (rpcId == null || rpcId.length == 0)
			throw new RpcServerException("rpcIds is null");

		PreparedDBUtil pdb = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		sql.append("delete from rpc_server where id = ?");

		try {
			// Each id adds one entry to a single batch, which executePreparedBatch sends after the
			// loop.
			for (String id : rpcId) {
				pdb.preparedDelete("mq", sql.toString());
				pdb.setString(1, id);
				pdb.addPreparedBatch();
			}
			pdb.executePreparedBatch();
			return true;
		} catch (SQLException e) {
			throw new RpcServerException(e);
		}
	}
	/* 
	 * 是否存在rpc服务
	 */
	@Override
	public boolean isExitsRpcServer(){		
		PreparedDBUtil pdb = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		sql.append("select count(1) from rpc_server");		
		try {
			pdb.preparedSelect("mq", sql.toString());
			pdb.executePrepared();
			// getInt(0, 0) reads the count from the first row and column; any positive count is
			// true, and a failure reports false just like an empty table.
			if (pdb.getInt(0, 0) <= 0)
				return false;
			return true;
		} catch (SQLException e) {	

			e.printStackTrace();return false;
		}
	}
	/* 
	 * 判断是否有相同的rpc服务名称
	 */
	@Override
	public boolean isExitsSameName(String rpcName) {
		PreparedDBUtil pdb = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		sql.append("select count(1) from rpc_server where RPC_NAME = ?");		
		try {
			pdb.preparedSelect("mq", sql.toString());
			// The name must match exactly, unlike the partial match used by queryRpcServer.
			pdb.setString(1, rpcName);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) <= 0)
				return false;
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}
	/* 
	 * 更新rpc服务
	 */
	@Override
	public boolean upRpcServer(RpcServer rpcServer) throws RpcServerException {
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		
		sql.append("update rpc_server set RPC_NAME=?,RPC_PROTOCOL=?,")
		.append("RPC_ADDR=?,RPC_USER=?,RPC_PASSWORD=?,RPC_MC=? where id = ?");
		
		try {
			pdb.preparedUpdate("mq", sql.toString());
			pdb.setString(1, rpcServer.getRpc_name());
			pdb.setString(2, rpcServer.getRpc_protocol());
			pdb.setString(3, rpcServer.getRpc_addr());
			pdb.setString(4, rpcServer.getRpc_user());
			pdb.setString(5, rpcServer.getRpc_password());
			pdb.setInt(6, rpcServer.getRpc_mc());
			// The id is bound last to match the where clause; a bean whose id matches no row
			// updates nothing.
			pdb.setString(7, rpcServer.getId());
			pdb.executePrepared();
			return true;
		} catch (SQLException e) {
			
			e.printStackTrace();
			throw new RpcServerException(e);
		}
	}
	/* 
	 * 查询RPC服务
	 */
	@Override
	public ListInfo queryRpcServer(Map<String, String> params,
			int offset, int maxPagesize, boolean isPage) {
		
		// Each #if block adds its clause only when its params key is present and non-empty. For
		// example, params {rpc_name: "ab"} adds only the name filter, rpc_name like
		// '%'||#[rpc_name]||'%'. Name and address use partial matching and protocol uses equality.
		StringBuilder sql = new StringBuilder();
		
		// 按名称、地址、协议过滤（部分匹配）
		sql.append("select * from rpc_server where 1=1")
		.append("#if($rpc_name && !$rpc_name.equals(\"\")) and rpc_name like '%'||#[rpc_name]||'%' #end")
		.append("#if($rpc_addr && !$rpc_addr.equals(\"\")) and rpc_addr like '%'||#[rpc_addr]||'%' #end")
		.append("#if($rpc_protocol && !$rpc_protocol.equals(\"\")) and rpc_protocol = #[rpc_protocol] #end");
		
		try {
			// The paged query delegates offset and page size to SQLExecutor. The unpaged path
			// loads every match and sets totalSize to the list length, so both paths return a
			// ListInfo with a total.
			if(isPage){
				return SQLExecutor.queryListInfoBeanWithDBName(RpcServer.class, "mq", sql.toString(), offset, maxPagesize, params);
			}
			ListInfo listInfo = new ListInfo();
			listInfo.setDatas(SQLExecutor.queryListBeanWithDBName(RpcServer.class, "mq", sql.toString(), params));
			listInfo.setTotalSize(listInfo.getDatas().size());
			return listInfo;			
		} catch (SQLException e) {

			// A failed query returns null instead of an empty ListInfo.
			e.printStackTrace();return null;
		}
	}
	/* 
	 * 根据id获取rpc服务
	 */
	@Override
	public RpcServer getRpcServerById(String id) {
	
		PreparedDBUtil pdb = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		sql.append("select * from rpc_server where id = ?");
		
		try {
			pdb.preparedSelect("mq", sql.toString());	
			pdb.setString(1, id);
			return pdb.executePreparedForObject(RpcServer.class);
		} catch (SQLException e) {

			// Returns null when the select throws.
			e.printStackTrace();return null;
		}
	}
	// 获取id主键
	private synchronized String getSEQ_RPC_SERVER() {

		// The lock is per manager instance, so uniqueness across instances depends on
		// getNextStringPrimaryKey for rpc_server in the mq source.
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			return pdb.getNextStringPrimaryKey("mq", "rpc_server");
		} catch (SQLException e) {

			e.printStackTrace();
			// A failure to get a key aborts the insert before executePrepared runs.
			throw new RpcServerException(e);
		}
	}
	/* 
	 * 查询列表
	 */
	@Override
	public List<RpcServer> getRpcServerList() {
			
			// Plain DBUtil is enough because there are no parameters; there is no filter or
			// ordering, so every row comes back in database order.
			DBUtil pdb = new DBUtil();
			StringBuilder sql = new StringBuilder();
			
			sql.append("select * from rpc_server");
			
			try {
				return  pdb.executeSelectForList("mq", sql.toString(),  RpcServer.class) ;					

			} catch (SQLException e) {
		
				e.printStackTrace();return null;
			}
		}
	/* 
	 * 根据name获取rpc服务
	 */
	@Override
	public RpcServer getRpcServerByName(String name) {
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		StringBuilder sql = new StringBuilder();
		// Exact name match; RestfulServiceConvertorImplAddr resolves server names through this
		// method.
		sql.append("select * from rpc_server where rpc_name = ?");
		
		try {
			pdb.preparedSelect("mq", sql.toString());	
			pdb.setString(1, name);
			return pdb.executePreparedForObject(RpcServer.class);
		} catch (SQLException e) {

			e.printStackTrace();return null;
		}
	}

}
