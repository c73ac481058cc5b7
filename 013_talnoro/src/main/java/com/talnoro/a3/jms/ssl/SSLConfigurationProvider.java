package com.talnoro.a3.jms.ssl;

import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;

import java.util.Hashtable;

import javax.jms.ConnectionFactory;

/**
 * Supplies SSL settings to a JMS connection, either as JNDI context properties or applied directly
 * to a connection factory.
 */
public interface SSLConfigurationProvider {
	void loadFromConfig(Config config);
		
	/**
	 * Returns a Hashtable to be used by the JNDI Context to configure the SSL
	 * details 
	 * @throws Exception 
	 */
	Hashtable<String,Object> getJNDIContextProperties() throws Exception;
		
	/**
	 * Applies the SSL configuration to the given connection factory.
	 * @throws Exception 
	 */
	void configureFactory(ConnectionFactory factory) throws Exception;
	
	void setAuthenticationManager(AuthenticationManager authenticationManager);
	
}
