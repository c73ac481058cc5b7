/*
 * A read-only lookup of parameter values by name.
 */
package com.ibm.rational.rit.spi.transport.preferences;

public interface Properties 
{

	String getValue(String paramName);
	
}
