/*
 * Configuration error whose message carries the MQ reason code and completion code of a failed
 * communication.
 */
package com.talnoro.a3.mq.control.pcf.exception;

public class MQCommunicationsFailure extends ConfigurationException {
	private static final long serialVersionUID = 1L;

	public MQCommunicationsFailure(final int reason, final int completionCode) {
		super("Failed to communicate with MQ - reason code: " + reason + ", completion code: " + completionCode);
	}
}
