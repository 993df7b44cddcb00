package com.meltano.mq.client.bean;

import java.io.Serializable;

/**
 * Field and accessor names keep their underscore form, such as getNode_id(), so the bean property
 * names are node_id, dest_type and so on. Renaming them changes the property names.
 */
public class MQNode implements Serializable
{
	private String node_id;
	private String node_factory_id; 
	private String node_name;
	/**
	 * A new node has dest_type 0. The router service only lists rows with dest_type=2, so this
	 * must be set for a node to count as a routing node.
	 */
	private int dest_type = 0;
	private String destination;
	private String remark;
	/**
	 * A new node starts with isvalidate 1, ispersistent 0 and priority 0.
	 */
	private int isvalidate = 1;
	private int ispersistent = 0;
	private int priority = 0;
	/**
	 * Expiration is kept as a String, defaulting to "0", not as a number.
	 */
	private String expiration = "0";
	/**
	 * @return the node_id
	 */
	public String getNode_id()
	{
		return node_id;
	}
	/**
	 * @param node_id the node_id to set
	 */
	public void setNode_id(String node_id)
	{
		this.node_id = node_id;
	}
	
	public String getNode_factory_id() {
		return node_factory_id;
	}
	
	public void setNode_factory_id(String node_factory_id) {
		this.node_factory_id = node_factory_id;
	}
	/**
	 * @return the node_name
	 */
	public String getNode_name()
	{
		return node_name;
	}
	/**
	 * @param node_name the node_name to set
	 */
	public void setNode_name(String node_name)
	{
		this.node_name = node_name;
	}
	/**
	 * @return the dest_type
	 */
	public int getDest_type()
	{
		return dest_type;
	}
	/**
	 * @param dest_type the dest_type to set
	 */
	public void setDest_type(int dest_type)
	{
		this.dest_type = dest_type;
	}
	/**
	 * @return the destination
	 */
	public String getDestination()
	{
		return destination;
	}
	/**
	 * @param destination the destination to set
	 */
	public void setDestination(String destination)
	{
		this.destination = destination;
	}
	/**
	 * @return the remark
	 */
	public String getRemark()
	{
		return remark;
	}
	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	/**
	 * @return the isvalidate
	 */
	public int getIsvalidate()
	{
		return isvalidate;
	}
	/**
	 * @param isvalidate the isvalidate to set
	 */
	public void setIsvalidate(int isvalidate)
	{
		this.isvalidate = isvalidate;
	}
	/**
	 * @return the ispersistent
	 */
	public int getIspersistent()
	{
		return ispersistent;
	}
	/**
	 * @param ispersistent the ispersistent to set
	 */
	public void setIspersistent(int ispersistent)
	{
		this.ispersistent = ispersistent;
	}
	/**
	 * @return the priority
	 */
	public int getPriority()
	{
		return priority;
	}
	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}
	/**
	 * @return the expiration
	 */
	public String getExpiration()
	{
		return expiration;
	}
	/**
	 * @param expiration the expiration to set
	 */
	public void setExpiration(String expiration)
	{
		this.expiration = expiration;
	}
	

}
