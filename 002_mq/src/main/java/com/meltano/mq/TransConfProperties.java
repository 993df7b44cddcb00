/*
 * Reads two temporary-path settings and a production flag from BaseSPIManager, each with a default
 * argument, once at class initialization; later property changes are not seen.
 */
package com.meltano.mq;

import org.frameworkset.spi.BaseSPIManager;

public class TransConfProperties {
	public static final String CA_CLIENT_TEMPPATG = BaseSPIManager
			.getProperty("ca.client.temppath", "d:/ca/client");
	public static final String CA_SERVER_TEMPPATG = BaseSPIManager
			.getProperty("ca.server.temppath", "d:/ca/server");
	public static final boolean IS_PRODUCTION_ENVIRONMENT = BaseSPIManager.getBooleanProperty("is.production.environment", false);
}
