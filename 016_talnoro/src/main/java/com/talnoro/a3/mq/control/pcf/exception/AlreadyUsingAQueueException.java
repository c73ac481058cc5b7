/*
 * Configuration error naming an alias that already points to a queue, so it cannot be
 * de-configured.
 */
package com.talnoro.a3.mq.control.pcf.exception;

public class AlreadyUsingAQueueException extends ConfigurationException {
	private static final long serialVersionUID = 1L;

	public AlreadyUsingAQueueException(final String aliasName) {
		super("Supplied Alias: " + aliasName + " is already pointing to a queue so cannot be de-configured.");
	}

}
