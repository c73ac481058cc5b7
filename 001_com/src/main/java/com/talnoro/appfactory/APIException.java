package com.talnoro.appfactory;

/**
 * Thrown by the API classes on failure.
 */

public class APIException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Create an exception, wrapping another exception.
   */
    public APIException(String msg, Throwable t)
    {
        super(msg, t);
    }
}
