package com.meltano.mq.client.bean;

import java.io.Serializable;

/**
 * Settings for one node factory. Switch-like settings are held as int, not boolean, and their
 * defaults are 0 or 1. Field and accessor names keep their underscore form, so bean property names
 * equal the field names.
 */
public class MQNodeFactory implements Serializable
{
	private String node_factory_id;
	private String node_factory_name;
	private String server_url; 
	private int use_auth = 0;
	private String user_name;
	private String user_password;
	private int use_ssl = 0;
	private String ca_id;
	private int use_failover = 1;
	/**
	 * The default maxreconnectdelay of 30000 is 3000 times the default reconnectdelay of 10, since
	 * 30000 / 10 = 3000.
	 */
	private int reconnectdelay = 10;
	private int maxreconnectdelay = 30000;
	private int useexponentialbackoff = 1;
	/**
	 * This property is spelled backoffmutipler, with accessors getBackoffmutipler and
	 * setBackoffmutipler. It is a separate setting from con_backoffmultiplier, which defaults to 5
	 * rather than 2. Any mapping must use each spelling exactly.
	 */
	private int backoffmutipler = 2;
	private int maxreconnecttimes = 5;
	private int randomize = 1;
	/**
	 * The con_ group has its own defaults: 15 percent, 6 redeliveries, an initial delay of 1000,
	 * both switches off at 0, and a multiplier of 5.
	 */
	private int con_collisionavoidancepercent = 15;
	private int con_maximumredeliveries = 6;
	private int con_initialredeliverydelay = 1000;
	private int con_usecollisionavoidance = 0;
	private int con_useexponentialbackoff = 0;
	private int con_backoffmultiplier = 5;
	/**
	 * Two named factory types are defined. A new factory starts as FACTORY_CMQ.
	 */
	public static final String FACTORY_CMQ = "CMQ";
	public static final String FACTORY_TLQ = "TLQ";
	private String factory_type = FACTORY_CMQ;
	
	
 
	/**
	 * @return the factory_type
	 */
	public String getFactory_type()
	{
		return factory_type;
	}
	/**
	 * @param factory_type the factory_type to set
	 */
	public void setFactory_type(String factory_type)
	{
		this.factory_type = factory_type;
	}
	/**
	 * @return the node_factory_id
	 */
	public String getNode_factory_id()
	{
		return node_factory_id;
	}
	/**
	 * @param node_factory_id the node_factory_id to set
	 */
	public void setNode_factory_id(String node_factory_id)
	{
		this.node_factory_id = node_factory_id;
	}
	/**
	 * @return the server_url
	 */
	public String getServer_url()
	{
		return server_url;
	}
	/**
	 * @param server_url the server_url to set
	 */
	public void setServer_url(String server_url)
	{
		this.server_url = server_url;
	} 
	/**
	 * @return the use_auth
	 */
	public int getUse_auth()
	{
		return use_auth;
	}
	/**
	 * @param use_auth the use_auth to set
	 */
	public void setUse_auth(int use_auth)
	{
		this.use_auth = use_auth;
	}
	/**
	 * @return the user_name
	 */
	public String getUser_name()
	{
		return user_name;
	}
	/**
	 * @param user_name the user_name to set
	 */
	public void setUser_name(String user_name)
	{
		this.user_name = user_name;
	}
	/**
	 * @return the user_password
	 */
	public String getUser_password()
	{
		return user_password;
	}
	/**
	 * @param user_password the user_password to set
	 */
	public void setUser_password(String user_password)
	{
		this.user_password = user_password;
	}
	/**
	 * @return the use_ssl
	 */
	public int getUse_ssl()
	{
		return use_ssl;
	}
	/**
	 * @param use_ssl the use_ssl to set
	 */
	public void setUse_ssl(int use_ssl)
	{
		this.use_ssl = use_ssl;
	}
	/**
	 * @return the ca_id
	 */
	public String getCa_id()
	{
		return ca_id;
	}
	/**
	 * @param ca_id the ca_id to set
	 */
	public void setCa_id(String ca_id)
	{
		this.ca_id = ca_id;
	}
	/**
	 * @return the use_failover
	 */
	public int getUse_failover()
	{
		return use_failover;
	}
	/**
	 * @param use_failover the use_failover to set
	 */
	public void setUse_failover(int use_failover)
	{
		this.use_failover = use_failover;
	}
	/**
	 * @return the reconnectdelay
	 */
	public int getReconnectdelay()
	{
		return reconnectdelay;
	}
	/**
	 * @param reconnectdelay the reconnectdelay to set
	 */
	public void setReconnectdelay(int reconnectdelay)
	{
		this.reconnectdelay = reconnectdelay;
	}
	/**
	 * @return the maxreconnectdelay
	 */
	public int getMaxreconnectdelay()
	{
		return maxreconnectdelay;
	}
	/**
	 * @param maxreconnectdelay the maxreconnectdelay to set
	 */
	public void setMaxreconnectdelay(int maxreconnectdelay)
	{
		this.maxreconnectdelay = maxreconnectdelay;
	}
	/**
	 * @return the useexponentialbackoff
	 */
	public int getUseexponentialbackoff()
	{
		return useexponentialbackoff;
	}
	/**
	 * @param useexponentialbackoff the useexponentialbackoff to set
	 */
	public void setUseexponentialbackoff(int useexponentialbackoff)
	{
		this.useexponentialbackoff = useexponentialbackoff;
	}
	/**
	 * @return the backoffmutipler
	 */
	public int getBackoffmutipler()
	{
		return backoffmutipler;
	}
	/**
	 * @param backoffmutipler the backoffmutipler to set
	 */
	public void setBackoffmutipler(int backoffmutipler)
	{
		this.backoffmutipler = backoffmutipler;
	}
	/**
	 * @return the maxreconnecttimes
	 */
	public int getMaxreconnecttimes()
	{
		return maxreconnecttimes;
	}
	/**
	 * @param maxreconnecttimes the maxreconnecttimes to set
	 */
	public void setMaxreconnecttimes(int maxreconnecttimes)
	{
		this.maxreconnecttimes = maxreconnecttimes;
	}
	/**
	 * @return the randomize
	 */
	public int getRandomize()
	{
		return randomize;
	}
	/**
	 * @param randomize the randomize to set
	 */
	public void setRandomize(int randomize)
	{
		this.randomize = randomize;
	}
	/**
	 * @return the con_collisionavoidancepercent
	 */
	public int getCon_collisionavoidancepercent()
	{
		return con_collisionavoidancepercent;
	}
	/**
	 * @param con_collisionavoidancepercent the con_collisionavoidancepercent to set
	 */
	public void setCon_collisionavoidancepercent(int con_collisionavoidancepercent)
	{
		this.con_collisionavoidancepercent = con_collisionavoidancepercent;
	}
	/**
	 * @return the con_maximumredeliveries
	 */
	public int getCon_maximumredeliveries()
	{
		return con_maximumredeliveries;
	}
	/**
	 * @param con_maximumredeliveries the con_maximumredeliveries to set
	 */
	public void setCon_maximumredeliveries(int con_maximumredeliveries)
	{
		this.con_maximumredeliveries = con_maximumredeliveries;
	}
	/**
	 * @return the con_initialredeliverydelay
	 */
	public int getCon_initialredeliverydelay()
	{
		return con_initialredeliverydelay;
	}
	/**
	 * @param con_initialredeliverydelay the con_initialredeliverydelay to set
	 */
	public void setCon_initialredeliverydelay(int con_initialredeliverydelay)
	{
		this.con_initialredeliverydelay = con_initialredeliverydelay;
	}
	/**
	 * @return the con_usecollisionavoidance
	 */
	public int getCon_usecollisionavoidance()
	{
		return con_usecollisionavoidance;
	}
	/**
	 * @param con_usecollisionavoidance the con_usecollisionavoidance to set
	 */
	public void setCon_usecollisionavoidance(int con_usecollisionavoidance)
	{
		this.con_usecollisionavoidance = con_usecollisionavoidance;
	}
	/**
	 * @return the con_useexponentialbackoff
	 */
	public int getCon_useexponentialbackoff()
	{
		return con_useexponentialbackoff;
	}
	/**
	 * @param con_useexponentialbackoff the con_useexponentialbackoff to set
	 */
	public void setCon_useexponentialbackoff(int con_useexponentialbackoff)
	{
		this.con_useexponentialbackoff = con_useexponentialbackoff;
	}
	/**
	 * @return the con_backoffmultiplier
	 */
	public int getCon_backoffmultiplier()
	{
		return con_backoffmultiplier;
	}
	/**
	 * @param con_backoffmultiplier the con_backoffmultiplier to set
	 */
	public void setCon_backoffmultiplier(int con_backoffmultiplier)
	{
		this.con_backoffmultiplier = con_backoffmultiplier;
	}
	/**
	 * @return the node_factory_name
	 */
	public String getNode_factory_name()
	{
		return node_factory_name;
	}
	/**
	 * @param node_factory_name the node_factory_name to set
	 */
	public void setNode_factory_name(String node_factory_name)
	{
		this.node_factory_name = node_factory_name;
	}

}
