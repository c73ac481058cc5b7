/*
 * Configuration error naming an alias that already points to a topic, so it cannot be
 * reconfigured.
 */
package com.talnoro.a3.mq.control.pcf.exception;

public class AlreadyUsingATopicException extends ConfigurationException {
	private static final long serialVersionUID = 1L;

	public AlreadyUsingATopicException(final String aliasName) {
		super("Supplied Alias: " + aliasName + " is already pointing to a topic so cannot be reconfigured.");
	}

}
