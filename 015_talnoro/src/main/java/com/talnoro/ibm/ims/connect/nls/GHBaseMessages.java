/*
 * Exposes one shared instance that loads the GHMessages resource bundle once, when the class
 * initializes, and reads text from it by key.
 */
package com.talnoro.ibm.ims.connect.nls;

import java.util.ResourceBundle;

/**
 * Accessor for messages.
 */
public class GHBaseMessages {
	
	private static final String BUNDLE_NAME = "com.talnoro.ibm.ims.connect.nls.GHMessages"; //$NON-NLS-1$
	private static ResourceBundle resourceBundle;
	private static final GHBaseMessages ghBaseMessages = new GHBaseMessages();

	private GHBaseMessages() {
		resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	public static GHBaseMessages getInstance() {
		return ghBaseMessages;
	}

	/**
	 * Throws MissingResourceException for an unknown key.
	 */
	public String getValue(final String key) {
		return resourceBundle.getString(key);
	}
	
	
}
