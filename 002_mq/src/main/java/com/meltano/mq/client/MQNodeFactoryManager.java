/*
 * Contract for managing node factories. Add returns a String id, delete and
 * checkNodeFactoryIdQuote take arrays of factory ids, and lookups by id or name return a bean.
 * queryMQNodeFactory pages results filtered by a parameter map. The write and reference-check
 * methods declare the unchecked MQNodeFactoryException.
 */
package com.meltano.mq.client;

import com.meltano.mq.client.bean.MQNodeFactory;
import com.frameworkset.common.tag.pager.ListInfo;

import java.util.Map;

public interface MQNodeFactoryManager {
	
	String addMQNodeFactory(MQNodeFactory mqNodeFactory) throws MQNodeFactoryException;
	
	boolean delMQNodeFactory(String[] factoryIds) throws MQNodeFactoryException;
	
	String checkNodeFactoryIdQuote(String[] factoryIds) throws MQNodeFactoryException;
	
	boolean updateMQNodeFactory(MQNodeFactory mqNodeFactory) throws MQNodeFactoryException;
	
	MQNodeFactory getByIdMQNodeFactory(String factoryId);
	
	MQNodeFactory getByNameMQNodeFactory(String factoryName);
	
	boolean isExistSameName(String factoryName);
	
	/**
	 * 分页查询MQ节点工厂
	 * @param params
	 * @param offset
	 * @param pagesize
	 * @param needTotal
	 * @return listinfo
	 */
	ListInfo queryMQNodeFactory(Map<String, String> params, int offset, int pagesize, boolean needTotal);
	
}
