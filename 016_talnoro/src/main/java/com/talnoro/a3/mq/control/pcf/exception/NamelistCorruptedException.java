/*
 * Configuration error that passes the caller's message through unchanged.
 */
package com.talnoro.a3.mq.control.pcf.exception;

public class NamelistCorruptedException extends ConfigurationException {

	public NamelistCorruptedException(final String message) {
		super(message);
	}

}
