package com.meltano.mq.rpc.security;

import org.frameworkset.spi.security.AuthorityModule;
import org.frameworkset.spi.security.SecurityContext;

public class BrokerAuthorityModule implements AuthorityModule {

	@Override
	public boolean checkPermission(SecurityContext context)
			throws org.frameworkset.spi.security.SecurityException {
		System.out.println("权限认证 SecurityContext["+context+"]");
		// only the account the login module accepts may call the broker services
		return new BrokerLoginModule().checkUser(context);
	}

}
