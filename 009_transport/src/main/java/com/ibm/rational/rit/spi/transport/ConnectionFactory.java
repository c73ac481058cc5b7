/*
 * Declares a factory that produces SpiConnection objects and reports failure with
 * SpiTransportException.
 */
package com.ibm.rational.rit.spi.transport;

public interface ConnectionFactory 
{

	SpiConnection createConnection() throws SpiTransportException;

}
