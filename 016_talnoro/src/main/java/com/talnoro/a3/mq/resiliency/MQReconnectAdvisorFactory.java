/*
 * Picks the reconnect advisor from the parameters' reconnect flag: a retrying advisor whose waits
 * sleep the calling thread, or an advisor that never retries.
 */
package com.talnoro.a3.mq.resiliency;

public class MQReconnectAdvisorFactory {

	public static MQReconnectAdvisor create(MQReconnectParameters reconnectParams) {
		if(reconnectParams.shouldAttemptReconnect) {
			return new RetryConnectionAdvisor(reconnectParams, new RetryConnectionAdvisor.WaitStrategy() {
				@Override
				public void waitForMillis(long millis) throws InterruptedException {
					Thread.sleep(millis);
				}
			});
		}
		
		return new NoReconnectAdvisor();
	}
}
