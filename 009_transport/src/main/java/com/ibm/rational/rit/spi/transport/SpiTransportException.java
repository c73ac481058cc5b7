/*
 * A checked exception for transport failures, where the message-only constructor passes on a null
 * cause.
 */
package com.ibm.rational.rit.spi.transport;

public class SpiTransportException extends Exception
{

	public SpiTransportException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
	public SpiTransportException(String message) 
	{
		this(message, null);
	}
	
}
