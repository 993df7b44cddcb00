/*
 * Builds a lazily expanded tree of RPC servers in which each node id is a remote address. hasSon
 * asks the server at that address whether any servers are registered. setSon fetches that list
 * over RPC and adds one child per server, with a status icon set by a connectivity test. Child ids
 * nest the server name into the parent's address, so expanding a child queries the next hop.
 * Remote errors make a node look empty instead of failing the page.
 */
package com.meltano.mq.rpc;

import com.meltano.mq.MQUtil;
import com.meltano.mq.rpc.bean.RpcServer;
import com.frameworkset.common.tag.contextmenu.Menu;
import com.frameworkset.common.tag.tree.COMTree;
import com.frameworkset.common.tag.tree.itf.ITreeNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * <p>Title: RpcTree.java</p>
 *
 * <p>Description:rpc远程树 </p>
 */
public class RpcTree extends COMTree{
	/**
	 * 判断是否有子节点
	 * addr:地址
	 */
	public boolean hasSon(ITreeNode father) {
		String addr = father.getId();//远程地址
		try {	
			String fatherType = father.getType();
			// Monitor leaves never expand, so no remote call is made for them; any exception below
			// also yields false.
			if("monitor_go".equals(fatherType)||"monitor_error".equals(fatherType)){
				return false;
			}
			RPCManagerInf manager = MQUtil.getRPCService(addr, RPCManagerInf.class);		
			return manager.isExitsRpcServer();
		} catch (Exception e) {
			return false;
		}

	}
	/**
	 * 设置子节点
	 */
	public boolean setSon(ITreeNode father, int curLevel) {
		String addr = father.getId();//远程地址
		List<RpcServer> list = null;//服务列表
		RPCManagerInf manager = null;
		try {	
			 // If the remote lookup throws, the method returns early without adding children.
			 manager = MQUtil.getRPCService(addr, RPCManagerInf.class);		
			list = manager.getRpcServerList();
		} catch (Exception e) {
			return true;
		}
			
		String path = "";		
		if (list != null && list.size() > 0) {
			for (RpcServer rpcServer : list) {						
				String rpcName = rpcServer.getRpc_name();
				StringBuilder addrId = new StringBuilder();//节点ID		
				//判断是否为第一子节点
				if(addr.equals("mq.rpcmanagerservice")){
					 // Children of the root id get ids of the form
					 // (rest::name)/mq.rpcmanagerservice.
					 addrId.append("(rest::").append(rpcName).append(")/")
					.append("mq.rpcmanagerservice");			
				}else{
					// Deeper ids insert /name before the last ')'. For parent
					// (rest::a)/mq.rpcmanagerservice and server b, lastIn points at the ')' after
					// a, which gives (rest::a/b)/mq.rpcmanagerservice.
					int lastIn = addr.lastIndexOf(")");
					 addrId.append(addr.substring(0,lastIn)).append("/")
					.append(rpcName).append(addr.substring(lastIn,addr.length()));					
				}				
				//节点链接地址
				path = "../broker/broker_configure.jsp?rpcId="+addrId.substring(0,addrId.lastIndexOf(")")+1);	
				//map链接地址
				Map map = new HashMap();
				// nodeLink carries the id up to and including its last ')', for example
				// rpcId=(rest::a/b) in the case above.
				map.put("nodeLink", path);
				map.put("navigate", addrId.toString());
				// state stays false when building the broker address or the test call throws, so
				// the node gets an error icon.
				boolean state = false;
				try{
					//判断节点状态 
					String rcpManageraddr = MQUtil.getRPCBrokeraddr(rpcServer.getRpc_protocol(),
							rpcServer.getRpc_addr(), rpcServer.getRpc_user(),
							rpcServer.getRpc_password());
					state = manager.test(rcpManageraddr);
				}catch(Exception e){
					
				}
				// An rpc_mc of 1 selects the computer_go or computer_error type; anything else
				// selects monitor_go or monitor_error, which hasSon refuses to expand.
				boolean isMc = 1== rpcServer.getRpc_mc();//判断是否为机器
				String treeid = addrId.toString();
				ITreeNode node = this.addNode(father, treeid,
						rpcServer.getRpc_name(), isMc?(state?"computer_go":"computer_error"):(state?"monitor_go":"monitor_error"), state,
						curLevel, "",(String)null,(String)null,map
						);
				// Only machine nodes get a graph-view entry, disabled when the test failed; the
				// size check always passes because one item was just added.
				if(isMc){
					Menu nodemenu = new Menu();
			    	nodemenu.setIdentity(treeid);	    	
			    	Menu.ContextMenuItem sitemenuitem1 = new Menu.ContextMenuItem();
			    	sitemenuitem1.setName("图形展示");
			    	sitemenuitem1.setLink("javascript:queryDragNode('"+rpcName+"','"+ treeid + "')");
			    	sitemenuitem1.setIcon(request.getContextPath() + "/sysmanager/images/actions.gif");
			    	sitemenuitem1.setDisabled(!state);
			    	nodemenu.addContextMenuItem(sitemenuitem1);
					if(nodemenu.getContextMenuItems().size() > 0)
							super.addContextMenuOfNode(node, nodemenu);			
				}					
				}
		}

		return false;
	}
	
	
	/**
	 * 构建树节点右键菜单
	 */
	@Override
	protected void buildContextMenus() {
		 // Registers one graph-view menu under identity "1" that opens the MANAGER CENTER root
		 // address.
		 Menu dragNodemenu = new Menu();
		 dragNodemenu.setIdentity("1");
    	 Menu.ContextMenuItem orgreordermenu = new Menu.ContextMenuItem();
    	 orgreordermenu.setName("图形展示");
    	 orgreordermenu.setLink("javascript:queryDragNode('MANAGER CENTER','mq.rpcmanagerservice')");
    	 orgreordermenu.setIcon(request.getContextPath() + "/sysmanager/images/actions.gif"); 
    	 dragNodemenu.addContextMenuItem(orgreordermenu);
    	 super.addContextMenuOfType(dragNodemenu);		
	}
}
