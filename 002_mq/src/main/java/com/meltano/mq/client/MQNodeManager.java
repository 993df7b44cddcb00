package com.meltano.mq.client;

import com.meltano.mq.client.bean.MQNode;
import com.frameworkset.common.tag.pager.ListInfo;

import java.util.List;
import java.util.Map;

public interface MQNodeManager {
	
	/**
	 * 增加Client_node MQ节点
	 * @param mqNode
	 * @return 节点ID
	 * @throws MQNodeException
	 */
	String addMQNode(MQNode mqNode) throws MQNodeException;
	
	/**
	 * 修改MQ节点
	 * @param mqNode
	 * @return true
	 * @throws MQNodeException
	 */
	boolean updateMQNode(MQNode mqNode) throws MQNodeException;
	
	/**
	 * 删除MQ节点
	 * @param nodeIds
	 * @return true
	 * @throws MQNodeException
	 */
	boolean delMQNode(String[] nodeIds) throws MQNodeException;
	
	/**
	 * 根据 node_id 查询 node bean
	 * @param nodeId mq_node_id
	 * @return bean
	 */
	MQNode getByIdMQNode(String nodeId);
	
	/**
	 * 根据 node_name
	 * @param nodeName
	 * @return bean
	 */
	MQNode getByNameMQNode(String nodeName);
	
	/**
	 * 检查是否存在同名的MQ节点
	 * @param nodeName
	 * @return true
	 * @throws MQNodeException
	 */
	boolean isExistSameNodeName(String nodeName) throws MQNodeException;
	
	/**
	 * 分页查询MQ结点集合
	 * @param params
	 * @param offset
	 * @param pagesize
	 * @param needTotal
	 * @return list
	 */
	ListInfo queryMQNodeList(Map<String, String> params, int offset, int pagesize, boolean needTotal);
	
	List<MQNode> getTopic2ndQueueNode();
	
	/**
	 * 判断选中节点中是否存在topic类型的节点
	 * @param nodeIds
	 * @return
	 */
	String isTopicNode(String[] nodeIds);
	
}
