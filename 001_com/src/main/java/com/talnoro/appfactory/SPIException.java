/*
 * Checked exception for SPI failures, wrapping the underlying cause with a message.
 */
package com.talnoro.appfactory;

/**
 * Exception from SPI classes.
 */

public class SPIException extends Exception
{
  private static final long serialVersionUID = 1L;
  
  public SPIException(String message, Throwable e)
   {
     super(message, e);
   }
}
