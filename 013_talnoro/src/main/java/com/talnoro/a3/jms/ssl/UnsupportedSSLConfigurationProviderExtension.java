package com.talnoro.a3.jms.ssl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Default implementation for providers that don't support SSL configuration. 
 *
 */
public class UnsupportedSSLConfigurationProviderExtension implements
		SSLConfigurationProviderExtension {

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtension#createConfigurationGUI()
	 */
	public SSLConfigurationGUI createConfigurationGUI() {
		return new UnsupportedSSLConfigurationGUI();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtension#createConfigurationProvider()
	 */
	public SSLConfigurationProvider createConfigurationProvider() {
		return new UnsupportedSSLConfigurationProvider();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtension#getID()
	 */
	public String getID() {
		// Fixed ID that is not read from any extension element.
		return "com.talnoro.sslProvider.unsupportedProvider"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtension#getContextFactories()
	 */
	public Collection<String> getContextFactories() {
		// An empty list means this extension is never found by context factory, only used as the
		// fallback.
		return new ArrayList<String>();
	}

}
