/*
 * Accepts an RPC caller only when the security context carries one fixed user name and password
 * pair; a null context is rejected with a SecurityException instead of returning false.
 */
package com.meltano.mq.rpc.security;

import org.frameworkset.spi.security.LoginModule;
import org.frameworkset.spi.security.SecurityContext;

public class BrokerLoginModule implements LoginModule {

	@Override
	public boolean checkUser(SecurityContext context) throws org.frameworkset.spi.security.SecurityException {
		
		if(context == null){
			throw new org.frameworkset.spi.security.SecurityException("SecurityContext is null!!!");
		}
		
		System.out.println("SecurityContext["+context+"]");
		
		//登录验证
		if("admin".equals(context.getUser()) && "PASSWORD_PLACEHOLDER".equals(context.getPassword())) 
			return true;
		return false;
	}

}
