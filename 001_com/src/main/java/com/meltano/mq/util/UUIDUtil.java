package com.meltano.mq.util;

import java.util.UUID;

public class UUIDUtil
{
	/**
	 * A random (type 4) UUID in its 36-character text form, used as schedule id.
	 */
	public static String getUUIDAsString()
	{
		return UUID.randomUUID().toString();
	}
}
