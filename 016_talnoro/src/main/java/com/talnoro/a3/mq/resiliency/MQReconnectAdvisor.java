/*
 * Decides whether an MQ failure is worth reconnecting after, and waits between attempts, reporting
 * RETRY, CANCEL or EXPIRE.
 */
package com.talnoro.a3.mq.resiliency;

import com.talnoro.a3.mq.utils.QueueReaderCancel;
import com.talnoro.utils.Wait;
import com.ibm.mq.MQException;

public interface MQReconnectAdvisor {
	
	boolean shouldRetryAfterFailure(MQException e);
	
	MQRetryConnectionAdvice awaitRetryInterval(int retryAttempt, Wait testTimeout, QueueReaderCancel transportReset);
}
