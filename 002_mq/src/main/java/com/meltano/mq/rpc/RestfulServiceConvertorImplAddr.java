/*
 * Turns a registered RPC server name into a remote call address. The source name is looked up in
 * the rpc_server table, and MQUtil.getRPCaddr combines that row's protocol, address and
 * credentials with the requested path.
 */
package com.meltano.mq.rpc;

import com.meltano.mq.MQUtil;
import com.meltano.mq.rpc.bean.RpcServer;
import com.meltano.mq.rpc.impl.RpcServerManagerImpl;

import org.frameworkset.spi.remote.restful.RestfulServiceConvertor;

public class RestfulServiceConvertorImplAddr  implements
RestfulServiceConvertor {
	

	@Override
	public String convert(String source, String path) {
			RpcServerManager manager = new RpcServerManagerImpl();

			// getRpcServerByName returns null on a failed query or an unknown name, and the next
			// statement then throws a NullPointerException.
			RpcServer rpc = manager.getRpcServerByName(source);

			// 得到远程代理地址
			return MQUtil.getRPCaddr(rpc.getRpc_protocol(), rpc
					.getRpc_addr(), path, rpc.getRpc_user(), rpc
					.getRpc_password());

	}

}
