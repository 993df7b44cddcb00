package com.meltano.mq.transfer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

/**
 * Unmaps a MappedByteBuffer at once instead of waiting for GC, so its file can be deleted or
 * remapped. Uses sun.misc.Unsafe.invokeCleaner (JDK 9+), looked up reflectively. The buffer must
 * not be used afterwards.
 */
public class CleanSupport
{
	private static Object unsafe;
	private static Method invokeCleaner;

	private static synchronized void init() throws Exception
	{
		if (invokeCleaner != null)
			return;
		Class<?> clazz = Class.forName("sun.misc.Unsafe");
		Field field = clazz.getDeclaredField("theUnsafe");
		field.setAccessible(true);
		unsafe = field.get(null);
		invokeCleaner = clazz.getMethod("invokeCleaner", ByteBuffer.class);
	}

	public static void clean(MappedByteBuffer buffer) throws Exception
	{
		if (buffer == null)
			return;
		init();
		invokeCleaner.invoke(unsafe, buffer);
	}
}
