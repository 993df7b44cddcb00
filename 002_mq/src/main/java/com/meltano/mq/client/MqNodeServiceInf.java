/*
 * Declares the node storage operations: create, update, look up by name, list with or without
 * paging and name filter, delete by comma-separated ids, and name checks. It also reads and writes
 * the per-node connection parameters that the node service implements.
 */
package com.meltano.mq.client;

import com.meltano.mq.MQServiceException;
import com.frameworkset.util.ListInfo;

import java.util.List;
import java.util.Map;

import org.frameworkset.spi.assemble.Pro;
import org.frameworkset.spi.assemble.ProMap;

public interface MqNodeServiceInf {

	public int addNode(MqNode mn)  throws MQServiceException;
	
	public boolean modifyNode(MqNode mn) throws MQServiceException; 
 
	public MqNode getNodeByName(String nodeName) throws MQServiceException; 

 
	public ListInfo getMqNode(int offset, int maxPagesize);
	
 
	public ListInfo getMqNode(Map<String, String> params, int offset, int maxPagesize);
	
 
	public ListInfo getMqNode();
	
 
	public ListInfo getMqNode(Map<String, String> params);
 
	public boolean deleteNode(String id) throws MQServiceException;
	
	public boolean deleteNode(String id,boolean isServer) throws MQServiceException;

 
	public String nodeNamesDel(String id) throws MQServiceException ;

 
	public boolean checkNodeName(String name) ;

 
	public List<MqNode> getTopic2ndQueueNode() ;
	
 
	public List<Pro> getInitConnectionParamsMapProperty();
	
 
	public boolean initInsertConParams(int NODE_ID) throws MQServiceException;
	
 
	public boolean insertConParams(int NODE_ID,List<Pro> params) throws MQServiceException;

	 
	public ProMap<String, Pro> getNodeConfParamPro(String nodeId) throws MQServiceException;
	
	 
	public ProMap<String, Pro> getNodeConfParamPro(String propertyMapName,String nodeId) throws MQServiceException;

}
