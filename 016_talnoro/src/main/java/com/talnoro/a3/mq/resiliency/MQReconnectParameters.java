/*
 * Holds MQ reconnection settings: whether to reconnect, the retry limit, the delay between
 * attempts, and extra reason codes that also warrant a retry.
 */
package com.talnoro.a3.mq.resiliency;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MQReconnectParameters {
	
	public static final MQReconnectParameters NO_RESILIENCY = new MQReconnectParameters(false, 0, 0, Collections.<Integer>emptySet());
	
	/**
	 * Sentinel for maxRetryCount meaning attempts are never checked against a limit.
	 */
	public static final int INFINITE_RETRIES = -1;
	
	final boolean shouldAttemptReconnect;
	final int maxRetryCount;
	final long retryIntervalDelayMillis;
	final Set<Integer> addtionalRetryReasonCodes;
	
	public MQReconnectParameters(final boolean shouldRetry, final int maxRetryCount, final long retryIntervalMillis, final Set<Integer> additionalRetryReasonCodes) {
		this.shouldAttemptReconnect = shouldRetry;
		this.maxRetryCount = maxRetryCount;
		this.retryIntervalDelayMillis = retryIntervalMillis;
		
		// The codes are copied into a new set and wrapped as unmodifiable, so later changes to the
		// caller's set do not reach these parameters.
		Set<Integer> additional = new HashSet<Integer>();
		additional.addAll(additionalRetryReasonCodes);
		this.addtionalRetryReasonCodes = Collections.unmodifiableSet(additional);
	}
	
	public MQReconnectParameters(final boolean shouldRetry, final int maxRetryCount, final long retryIntervalMillis) {
		this(shouldRetry, maxRetryCount, retryIntervalMillis, Collections.<Integer>emptySet());
	}
}
