/*
 * Exposes localized strings that Eclipse NLS loads from a properties bundle when the class
 * initializes.
 */
package com.talnoro.a3.mq.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.talnoro.a3.mq.utils.messages"; //$NON-NLS-1$

    /**
     * NLS sets this from the bundle key with the same name.
     */
    public static String MQConfigProperties_3;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
