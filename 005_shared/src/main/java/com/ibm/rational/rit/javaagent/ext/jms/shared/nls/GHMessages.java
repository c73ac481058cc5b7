/*
 * Looks up localized message text by key from a resource bundle loaded once at class
 * initialization; a missing key returns the key wrapped in exclamation marks, so key K gives
 * "!K!".
 */
package com.ibm.rational.rit.javaagent.ext.jms.shared.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class GHMessages {
    private static final String BUNDLE_NAME = "com.ibm.rational.rit.javaagent.ext.jms.shared.nls.GHMessages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private GHMessages() {
        // do not instantiate
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
