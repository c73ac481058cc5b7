/*
 * Configuration error reporting that the named queue is in use and cannot be re-configured.
 */
package com.talnoro.a3.mq.control.pcf.exception;

public class QueueInUseException extends ConfigurationException {
	private static final long serialVersionUID = 1L;

	public QueueInUseException(final String recordingQueue) {
		super("Unable to re-configure queue (" + recordingQueue + ") as it is in use");
	}

}
