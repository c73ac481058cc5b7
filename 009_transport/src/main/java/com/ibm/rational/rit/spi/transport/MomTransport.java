/*
 * A transport that turns a Properties set into a ConnectionFactory, in addition to what
 * SpiTransport declares.
 */
package com.ibm.rational.rit.spi.transport;

import com.ibm.rational.rit.spi.transport.preferences.Properties;

public interface MomTransport extends SpiTransport
{

	ConnectionFactory createConnectionFactory(Properties properties);
	
}
