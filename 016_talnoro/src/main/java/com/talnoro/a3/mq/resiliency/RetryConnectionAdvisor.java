/*
 * Retries failures that suggest a dead connection or carry a configured extra reason code, and
 * waits out the retry interval in chunks of at most two seconds. Before each chunk it checks the
 * test timeout and the transport reset flag, so a wait can end early with CANCEL or EXPIRE. The
 * sleeping itself is handed to a WaitStrategy.
 */
package com.talnoro.a3.mq.resiliency;

import com.talnoro.a3.mq.utils.MQConnectionUtils;
import com.talnoro.a3.mq.utils.QueueReaderCancel;
import com.talnoro.utils.Wait;
import com.ibm.mq.MQException;

import java.util.Set;

public class RetryConnectionAdvisor implements MQReconnectAdvisor {

	private static final long DEFAULT_WAIT_CHUNK_TIME = 2000;
	
	private final MQReconnectParameters reconnectParams;
	private final long waitChunkTime;
	private final Set<Integer> additonalRetryReasonCodes;
	private final WaitStrategy waitStrategy;
	
	RetryConnectionAdvisor(MQReconnectParameters resiliencyParameters, WaitStrategy waitStrategy) {
		if(!resiliencyParameters.shouldAttemptReconnect)
			throw new IllegalArgumentException("RetryConnectionAdvisor should only be constructed with shouldAttemptReconnect = true");
		
		this.reconnectParams = resiliencyParameters;
		// Chunk size is the smaller of two seconds and the interval; a 5000 ms interval waits
		// 2000, 2000, then 1000 ms.
		this.waitChunkTime = Math.min(DEFAULT_WAIT_CHUNK_TIME, reconnectParams.retryIntervalDelayMillis);
		this.waitStrategy = waitStrategy;
		this.additonalRetryReasonCodes = resiliencyParameters.addtionalRetryReasonCodes;
	}

	@Override
	public boolean shouldRetryAfterFailure(MQException e) {
		if(MQConnectionUtils.suggestsDeadConnection(e) || additonalRetryReasonCodes.contains(e.getReason()))
			return true;
		
		return false;
	}

	@Override
	public MQRetryConnectionAdvice awaitRetryInterval(int retryAttempt, Wait testTimeout, QueueReaderCancel transportReset) {
		// The comparison is strict, so a maxRetryCount of 3 lets attempt 3 wait and expires
		// attempt 4.
		if(reconnectParams.maxRetryCount != MQReconnectParameters.INFINITE_RETRIES && retryAttempt > reconnectParams.maxRetryCount) {
			return MQRetryConnectionAdvice.EXPIRE;
		}
		
		if(checkIfAwaitCancelled(testTimeout, transportReset))
			return MQRetryConnectionAdvice.CANCEL;
		
		long remainingTimeToWait = reconnectParams.retryIntervalDelayMillis;
		// Cancellation and timeout are rechecked before every chunk; an interval of zero or less
		// skips the loop and returns RETRY straight away.
		while(remainingTimeToWait > 0) {
			if(checkIfAwaitCancelled(testTimeout, transportReset))
				return MQRetryConnectionAdvice.CANCEL;
			
			if(checkIfTestTimedOut(testTimeout))
				return MQRetryConnectionAdvice.EXPIRE;

			try {
				long timeToWait = Math.min(waitChunkTime, remainingTimeToWait);
				waitStrategy.waitForMillis(timeToWait);
				remainingTimeToWait -= timeToWait;
			} catch (InterruptedException e) {
				return MQRetryConnectionAdvice.CANCEL;
			}
		}
		
		return MQRetryConnectionAdvice.RETRY;
	}
	
	private boolean checkIfAwaitCancelled(Wait testTimeout, QueueReaderCancel transportReset) {
		// A null transportReset is ignored, leaving only the timeout's cancel flag.
		if(testTimeout.isCancelled() || (transportReset != null && transportReset.get())) {
			return true;
		}
		return false;
	}
	
	private boolean checkIfTestTimedOut(Wait testTimeout) {
		// A timeout marked forever never produces EXPIRE here.
		if(!testTimeout.isForever() && testTimeout.remaining() <= 0) {
			return true;
		}
		return false;
	}
	
	interface WaitStrategy {
		void waitForMillis(long millis) throws InterruptedException;		
	}
}
