package com.talnoro.a3.jms.ssl;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.tags.TagSupport;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Control to manage the capture of SSL configration information for a JMS
 * transport.
 */
public abstract class SSLConfigurationGUI extends JComponent {
	private static final Logger logger = Logger.getLogger(SSLConfigurationGUI.class.getName());
	
	/**
	 * Authentication manager where the configuration should obtain the SSL identities
	 */
	private AuthenticationManager m_authenticationManager;
	
	/**
	 * This method returns container with stored SSL identities management.
	 * @return stored identities/key stores container
	 */
	public AuthenticationManager getAuthenticationManager() {
		return m_authenticationManager;
	}
	
	/**
	 * Store the values in the dialog into the given configuration.
	 * 
	 * @param config
	 *            <code>Config</code> object where all the parameters will be stored.
	 */
	public abstract void saveToConfig(Config config);
	
	/**
	 * Set the values in this dialog to reflect those found in the given configuration.
	 * No default values need to be set in the implementation of this method.
	 * 
	 * @param config
	 *            <code>Config</code> object where values should be loaded from.
	 */
	public abstract void loadFromConfig(Config config);
	
	/**
	 * Set the a reference for this config GUI to the tag support. This should be
	 * set before the configuration is loaded since the tag support may need to be queried
	 * in the loading routine.
	 * 
	 * @param tagSupport
	 *            <code>TagSupport</code> be used in the dialog
	 */
	public abstract void setTagSupport(TagSupport tagSupport);
	
	/**
	 * It sets the container where stored identities are management.
	 * 
	 * @param authenticationManager
	 *            container with stored identities
	 */
	public void setAuthenticationManager(AuthenticationManager authenticationManager) {
		this.m_authenticationManager = authenticationManager;
	}
	
	/**
	 * Add the given set of listeners to the UI.
	 * 
	 * @param listeners The listeners.
	 */
	public abstract void setListeners(ListenerFactory listeners);
	
	/**
	 * Populate the drop list to display stored key stores 
	 * @param identityDropList
	 *            drop down list box component to adjust
	 * @param authenticationManager
	 *            container with stored keystores
	 */
	protected static void populateIdenties(JComboBox identityDropList, AuthenticationManager authenticationManager) {
		
		// With no manager the list is left untouched, including any items already in it.
		if (authenticationManager == null) {
			return;
		}
		
		identityDropList.removeAllItems();
		// An empty first entry lets the user choose no identity.
		identityDropList.addItem(""); //$NON-NLS-1$
		
		// A failure part way through leaves the blank entry and any stores already added, and is
		// only logged.
		try {
			Iterator<IdentityStoreResource> idStores = authenticationManager.getIdentityStores();
			while ( idStores.hasNext() ) {
				IdentityStoreResource idStore = idStores.next();
				identityDropList.addItem(idStore.getTaggedURL());
			}
			
		} catch (RuntimeException ex) {
			logger.log(Level.WARNING, "Problem retrieving SSL identities", ex); //$NON-NLS-1$
		}
		
	}
}
