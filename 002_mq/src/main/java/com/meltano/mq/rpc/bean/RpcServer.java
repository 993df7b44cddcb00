/*
 * Serializable bean for one rpc_server row. RpcServerManagerImpl fills it from queries and reads
 * it back for inserts and updates. RpcTree and the address converter read the protocol, address
 * and credentials from it. An rpc_mc of 1 marks a machine node in RpcTree; any other value is
 * treated as a monitor.
 */
package com.meltano.mq.rpc.bean;

import java.io.Serializable;

/**
 * <p>Title: RpcServer.java</p>
 *
 * <p>Description: RPC</p>
 */
public class RpcServer implements Serializable{	
	//id
	private String id;
	//服务名称
	private String rpc_name;
	//用户名
	private String rpc_user;
	//密码
	private String rpc_password;
	//协议方式
	private String rpc_protocol;
	//地址
	private String rpc_addr;
	//机器节点标识(1为是)
	private int rpc_mc;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRpc_name() {
		return rpc_name;
	}
	public void setRpc_name(String rpc_name) {
		this.rpc_name = rpc_name;
	}
	public String getRpc_user() {
		return rpc_user;
	}
	public void setRpc_user(String rpc_user) {
		this.rpc_user = rpc_user;
	}
	/**
	 * The password is returned as stored and is passed into the RPC address builders in MQUtil.
	 */
	public String getRpc_password() {
		return rpc_password;
	}
	public void setRpc_password(String rpc_password) {
		this.rpc_password = rpc_password;
	}
	public String getRpc_addr() {
		return rpc_addr;
	}
	public void setRpc_addr(String rpc_addr) {
		this.rpc_addr = rpc_addr;
	}
	public String getRpc_protocol() {
		return rpc_protocol;
	}
	public void setRpc_protocol(String rpc_protocol) {
		this.rpc_protocol = rpc_protocol;
	}
	/**
	 * RpcTree compares this with 1, so the int default of 0 makes a new bean a non-machine.
	 */
	public int getRpc_mc() {
		return rpc_mc;
	}
	public void setRpc_mc(int rpc_mc) {
		this.rpc_mc = rpc_mc;
	}

}
