package com.meltano.mq.rpc.security;

import org.frameworkset.spi.security.AuthorityModule;
import org.frameworkset.spi.security.SecurityContext;

public class BrokerAuthorityModule implements AuthorityModule {

	@Override
	public boolean checkPermission(SecurityContext context)
			throws org.frameworkset.spi.security.SecurityException {
		System.out.println("权限认证通过 -- true SecurityContext["+context+"]");
		
		return true;
	}

}
