/*
 * Provider for factories without SSL support: it adds no JNDI properties and leaves connection
 * factories unchanged.
 */
package com.talnoro.a3.jms.ssl;

import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;

import java.util.Hashtable;

import javax.jms.ConnectionFactory;

class UnsupportedSSLConfigurationProvider implements SSLConfigurationProvider {

	public Hashtable<String, Object> getJNDIContextProperties() throws Exception {
		// A new empty table on each call, so no SSL JNDI properties are set.
		return new Hashtable<String, Object>();
	}

	public void loadFromConfig(Config config) {
	
	}

	public void setAuthenticationManager(
			AuthenticationManager authenticationManager) {

	}

	public void configureFactory(ConnectionFactory factory) {
	}

}
