/*
 * Configuration error for a missing subscription, carrying whatever message the caller supplies.
 */
package com.talnoro.a3.mq.control.pcf.exception;

public class NoSubscriptionFoundException extends ConfigurationException {
	private static final long serialVersionUID = 1L;

	public NoSubscriptionFoundException(final String message) {
		super(message);
	}

}
