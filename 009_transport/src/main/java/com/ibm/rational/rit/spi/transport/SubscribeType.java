/*
 * The two subscription styles a connection can report for given properties.
 */
package com.ibm.rational.rit.spi.transport;

public enum SubscribeType 
{

	RECEIVER, 
	LISTENER,

}
