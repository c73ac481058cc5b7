package com.ibm.rational.rit.spi.transport;

/**
 * Declares no methods; implementations hold the content and metadata.
 */
public interface SpiMessage 
{
	// Contains Content and Metadata (Properties)
	// of the Bus Message
}
