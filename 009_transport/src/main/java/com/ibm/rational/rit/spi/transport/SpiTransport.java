/*
 * The base transport, which reads a host string from Properties and supplies its editor factory.
 */
package com.ibm.rational.rit.spi.transport;

import com.ibm.rational.rit.spi.transport.preferences.Properties;

public interface SpiTransport
{

	String getHostFromConfig(Properties properties);

	public SpiEditorFactory getEditorFactory();

}
