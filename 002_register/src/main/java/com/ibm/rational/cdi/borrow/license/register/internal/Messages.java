package com.ibm.rational.cdi.borrow.license.register.internal;

import org.eclipse.osgi.util.NLS;

/**
 * @noextend This class is not intended to be subclassed by clients.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.rational.cdi.borrow.license.register.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field is filled from the key of the same name in the messages bundle; renaming a field
	 * requires renaming its key.
	 */
	public static String Message_InvalidNumberOfParameters$message;
	public static String Message_FileDoesNotExist$message;
	public static String Message_FileNotWritable$message;
	public static String Message_InvalidArgument_EmptyString$message;

	static {
		// initialize
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
