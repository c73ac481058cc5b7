package com.talnoro.a3.mq.control.pcf.exception;

/**
 * A queue-manager configuration step (PCF administration, namelists, queues, topics) failed; the
 * base of this package's exceptions.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
