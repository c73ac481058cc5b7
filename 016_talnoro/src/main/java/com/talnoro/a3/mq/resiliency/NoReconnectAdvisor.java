/*
 * Used when reconnection is disabled: no failure is retried, and a wait request returns EXPIRE at
 * once without pausing.
 */
package com.talnoro.a3.mq.resiliency;

import com.talnoro.a3.mq.utils.QueueReaderCancel;
import com.talnoro.utils.Wait;
import com.ibm.mq.MQException;

public class NoReconnectAdvisor implements MQReconnectAdvisor {

	/**
	 * Package-private, so code outside this package cannot create one directly.
	 */
	NoReconnectAdvisor() {
		/*
		 * hide
		 */
	}
	
	@Override
	public boolean shouldRetryAfterFailure(MQException e) {
		return false;
	}

	@Override
	public MQRetryConnectionAdvice awaitRetryInterval(int retryAttempt,
			Wait testTimeout, QueueReaderCancel transportReset) {
		return MQRetryConnectionAdvice.EXPIRE;
	}
}
