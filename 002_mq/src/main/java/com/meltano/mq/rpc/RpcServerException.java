/*
 * Unchecked exception that RpcServerManagerImpl uses to wrap SQL failures, so callers need not
 * declare it.
 */
package com.meltano.mq.rpc;

public class RpcServerException extends RuntimeException {
	public RpcServerException(){
		super();
	}
	 public RpcServerException(String message,Throwable cause)
	   {
	     super(message, cause);
	   }

	   public RpcServerException(String message)
	   {
	     super(message);
	   }

	   public RpcServerException(Throwable cause)
	   {
	     super(cause);
	   }
}
