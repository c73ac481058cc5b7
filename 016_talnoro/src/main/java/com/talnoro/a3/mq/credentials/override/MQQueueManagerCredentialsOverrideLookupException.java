package com.talnoro.a3.mq.credentials.override;

import com.talnoro.utils.throwable.GHException;

/**
 *
 * Can be thrown if a credentials override lookup can't be loaded or has a problem
 *
 */
public class MQQueueManagerCredentialsOverrideLookupException extends GHException{

	/**
	 * Used both when the override file cannot be loaded and when a queue manager has no matching
	 * credentials.
	 */
	private static final long serialVersionUID = 1L;

	public MQQueueManagerCredentialsOverrideLookupException(String message) {
		super(message);
	}
}
