/*
 * Outcome of a wait between reconnects: try again, stop because cancelled, or give up.
 */
package com.talnoro.a3.mq.resiliency;

public enum MQRetryConnectionAdvice {
	RETRY, CANCEL, EXPIRE
}
