/*
 * Hands control straight to RunAop.main with a null argument array.
 */
package com.meltano.mq.rpc;

import org.frameworkset.spi.remote.RunAop;

/**
 * <p>Description:测试单播</p>
 */
public class TestUnicast {
	
	public static void main(String[] args) {
		RunAop.main(null);
	}

}
