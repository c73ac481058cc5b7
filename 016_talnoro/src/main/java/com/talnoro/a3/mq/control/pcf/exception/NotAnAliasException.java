/*
 * Configuration error raised when the named queue is not an alias and so cannot be configured.
 */
package com.talnoro.a3.mq.control.pcf.exception;

public class NotAnAliasException extends ConfigurationException {
	private static final long serialVersionUID = 1L;

	public NotAnAliasException(final String queueName) {
		super("Supplied Queue: " + queueName + " is not an alias, cannot configure");
	}

}
