package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;

import java.awt.Component;

/**
 * An interface to define how to load / save the SSL for JMS source configuration to and from config
 * Also defines how to set the authentication templates and set up change listeners.
 */
public interface SSLConfigurationPanelProvider {

	/**
	 * Supplies the authentication manager used by the SSL panel.
	 */
	public abstract void setAuthenticationManager(AuthenticationManager manager); 

	public abstract void setListeners(ListenerFactory listenerFactory);
	
	/**
	 * Builds the component that holds the SSL settings.
	 */
	public abstract Component buildSSLPanel();
	
	/**
	 * Pass the top level config to be loaded. This will contain the JNDI config and the SSL config.
	 * @param parentConfig
	 */
	public abstract void loadFromConfig(Config parentConfig);
	
	/**
	 * Pass the top level status to be filled in. This will contain the JNDI config and the SSL config.
	 * @param parentConfig
	 */
	public abstract void saveToConfig(Config parentConfig);
}
