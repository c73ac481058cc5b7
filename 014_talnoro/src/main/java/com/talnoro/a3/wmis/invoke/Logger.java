/*
 * Logs exceptions at SEVERE, with an empty message, to the JDK logger named after this class.
 */
package com.talnoro.a3.wmis.invoke;

import java.util.logging.Level;

public class Logger {

	public static Logger getInstance() {
		return new Logger();
	}

    public void logError(Exception ioe) {
    	java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, "", ioe);
    }

}
