/*
 * Holds string identifiers for extension points, and the class cannot be instantiated.
 */
package com.ibm.rational.rit.spi.transport;

public final class ExtensionPointIds 
{
	
	private ExtensionPointIds() { }
	
	public static final String TRANSPORT = "com.ibm.rational.rit.MOMTransport";

}
