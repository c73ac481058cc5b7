/*
 * Configuration error reporting, by its name, an object that could not be found.
 */
package com.talnoro.a3.mq.control.pcf.exception;

public class NoSuchObjectException extends ConfigurationException {
	private static final long serialVersionUID = 9091399969172724269L;

	public NoSuchObjectException(final String objectName) {
		super("Unable to find: " + objectName);
	}

}
