/*
 * Unchecked exception the helper factory throws for start, stop and test failures; each
 * constructor passes straight to RuntimeException.
 */
package com.meltano.mq;

public class MQTransformException
  extends RuntimeException
{
  public MQTransformException() {}
  
  public MQTransformException(String message,Throwable cause)
  {
    super(message, cause);
  }

  public MQTransformException(String message)
  {
    super(message);
  }
  
  public MQTransformException(Throwable cause)
  {
    super(cause);
  }
}
