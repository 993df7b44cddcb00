package com.meltano.mq.client;

import com.meltano.mq.MQServiceException;
import com.frameworkset.util.ListInfo;

public interface Client_CAServiceInf {
	/**
	 * 增加Client_ca信息到数据库中
	 * @param mn
	 * @return
	 * @throws MQServiceException
	 */
	public int addNode(Client_CA mn) throws MQServiceException;
	
	/**
	 * 修改Client_ca信息到数据库中
	 * @param mn
	 * @return
	 * @throws MQServiceException
	 */
	public boolean modifyNode(Client_CA mn)throws MQServiceException;
	/**
	 * 分页获得Client_ca。
	 * @param offset
	 * @param maxPagesize
	 * @return
	 */
	public ListInfo getMqNode(int offset, int maxPagesize);
	/**
	 * 不分页获得全部的Client_CA
	 * @return
	 */
	public ListInfo getMqNode();
	
	/**
	 * 删除Client_CA信息。
	 * @param nodecode
	 * @return
	 * @throws Exception
	 */
	public boolean deleteNode(String nodecode) throws Exception;
	/**
	 * 删除时在页面上显示所有选中Client_CA的名称
	 * @param nodecode
	 * @return
	 * @throws MQServiceException
	 */
	public String caNamesDel(String nodecode) throws MQServiceException;
	/**
	 * 删除上传的ca文件
	 * @param ksFileName
	 * @param tsFileName
	 * @return
	 */
	public boolean deleteUpFile(String ksFileName,String tsFileName);
	/**
	 * 是否存在相同名称
	 * @param name
	 * @return
	 */
	public boolean checkCaName(String name);
}
