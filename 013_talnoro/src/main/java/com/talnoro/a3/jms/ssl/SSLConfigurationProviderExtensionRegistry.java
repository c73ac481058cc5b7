/*
 * Finds the SSL provider extension for a JNDI context factory name. The extensions are loaded once
 * into a static list: the built-in unsupported extension first, then one wrapper for each Eclipse
 * configuration element. Any factory with no match gets the shared unsupported extension.
 */
package com.talnoro.a3.jms.ssl;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class SSLConfigurationProviderExtensionRegistry {
	/**
	 * Volatile, so that a thread which sees the non-null list also sees the complete list that
	 * loadProviders built.
	 */
	private static volatile List<SSLConfigurationProviderExtension> sslProviders = null;
	/**
	 * Created lazily and then reused, both in the provider list and as the fallback.
	 */
	private static SSLConfigurationProviderExtension defaultSSLProviderExtension = null;
	
	public SSLConfigurationProviderExtensionRegistry() {
	}
	
	public SSLConfigurationProviderExtension getProviderExtensionByContextFactory(String contextFactory) {
		// Example: "x" matching no extension returns null here, and the caller then gets the
		// unsupported extension.
		SSLConfigurationProviderExtension extension = findExtensionByContextFactory(contextFactory);
		if (extension == null) {
			return getUnsupportedSSLProviderExtension();
		} else {
			return extension;
		}
	}
	
	private SSLConfigurationProviderExtension findExtensionByContextFactory(	String contextFactory) {
		for(SSLConfigurationProviderExtension extension : getSSLConfigurationProviderExtensions()) {
			for(String factory : extension.getContextFactories()) {
				// Extensions are scanned in list order and the first one that lists the factory
				// wins. The unsupported entry comes first but has no factories, so it never
				// matches.
				if (factory.equals(contextFactory)) {
					return extension;
				}
			}
		}
		return null;
	}
	
	private SSLConfigurationProviderExtension getUnsupportedSSLProviderExtension() {
		if (defaultSSLProviderExtension == null) { 
			defaultSSLProviderExtension = new UnsupportedSSLConfigurationProviderExtension();
		}
		return defaultSSLProviderExtension;
	}

	public Collection<SSLConfigurationProviderExtension> getSSLConfigurationProviderExtensions() {
		// Unsynchronized first check; loadProviders checks again under the class lock, so the list
		// is loaded only once.
		if (sslProviders == null) {
			loadProviders();
		}
		return sslProviders;
	}
	
	private synchronized void loadProviders() {
		// Filled in a local list and published only once complete.
		synchronized(SSLConfigurationProviderExtensionRegistry.class) {
			// Another thread may have finished loading while this one waited for the class lock.
			if (sslProviders != null) {
				return;
			}
			List<SSLConfigurationProviderExtension> providers = new ArrayList<SSLConfigurationProviderExtension>();
			// The fallback extension is always part of the list, so the returned collection is
			// never empty.
			providers.add(getUnsupportedSSLProviderExtension());
			IConfigurationElement[] elements = EclipseUtils.getConfigurationElementsFor("com.talnoro.jms.sslConfigurationProviders"); //$NON-NLS-1$
			for(IConfigurationElement element : elements) {
				SSLConfigurationProviderEclipseExtension item = new SSLConfigurationProviderEclipseExtension(element);
				providers.add(item);
			}
			sslProviders = providers;
		}
	}
}
