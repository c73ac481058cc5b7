/*
 * Contract for an SSL provider extension: an ID, the context factories it handles, and factories
 * for its GUI and its provider.
 */
package com.talnoro.a3.jms.ssl;

import java.util.Collection;

public interface SSLConfigurationProviderExtension {
	SSLConfigurationGUI createConfigurationGUI ();
	SSLConfigurationProvider createConfigurationProvider();
	String getID();
	Collection<String> getContextFactories();
}
