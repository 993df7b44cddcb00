/*
 * Builds the JMS ConnectionFactory for a client helper. With a helper, the provider string selects
 * TLQConnectionFactory for TLQ and AMQConnectionFactory otherwise, and both receive the helper's
 * URL, credentials, pool and SSL settings, and parameter maps. Without a helper, the URL, user and
 * password given to the superclass constructor are used.
 */
package org.apache.activemq.web;

import com.meltano.mq.client.bean.MQNodeFactory;

import javax.jms.ConnectionFactory;

import org.frameworkset.mq.AMQConnectionFactory;
import org.frameworkset.mq.JMSConnectionFactory;
import org.frameworkset.tlq.TLQConnectionFactory;

public class CMCJMSConnectionFactory  extends JMSConnectionFactory{

	private BaseClientHelper client = null;
	

	
	public CMCJMSConnectionFactory(BaseClientHelper client){
		super();
		this.client = client;
	}
    
    /**
     * The helper stays null here, so buildConnectionFactory takes the final branch.
     */
    public CMCJMSConnectionFactory(String brokerurl, String user, String password) {
       super( brokerurl,  user,  password);
    }

    /**
     * The CMQ branch and the fallback branch pass the same arguments, so any provider other than
     * TLQ gets an AMQ factory.
     */
    public ConnectionFactory buildConnectionFactory() throws Exception{
    	if(client != null)
	    	if(client.getJMSProvider().equals(MQNodeFactory.FACTORY_CMQ))
	    		return new AMQConnectionFactory(client.getBrokerurl(),client.getUser(), client.getPassword(),
	    				client.usePool(), client.useSSL(),
	    				client.getKeyStore(), client.getKeyStorePassword(),
	    				client.getTrustStore(), client.getTrustPassword(),
	    				client.getParams()).buildConnectionFactory();
	    	else if(client.getJMSProvider().equals(MQNodeFactory.FACTORY_TLQ))
	    		return new TLQConnectionFactory(client.getBrokerurl(),client.getUser(), client.getPassword(),
	    				client.usePool(), 
	    				client.useSSL(),
	    				client.getKeyStore(), client.getKeyStorePassword(),
	    				client.getTrustStore(), 
	    				client.getTrustPassword(),client.getParams()).buildConnectionFactory();
	    	else
	    		return new AMQConnectionFactory(client.getBrokerurl(),client.getUser(), client.getPassword(),
	    				client.usePool(), client.useSSL(),
	    				client.getKeyStore(), client.getKeyStorePassword(),
	    				client.getTrustStore(), client.getTrustPassword(),
	    				client.getParams()).buildConnectionFactory();
    	else
    		return new AMQConnectionFactory(super.connectURI,super.username, super.password).buildConnectionFactory();
    }

}
