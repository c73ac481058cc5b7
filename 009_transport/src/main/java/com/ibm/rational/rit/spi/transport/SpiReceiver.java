/*
 * Supplies received messages through get or a timed poll, and both calls can be interrupted.
 */
package com.ibm.rational.rit.spi.transport;

public interface SpiReceiver
{

	SpiMessage get()
			throws InterruptedException;

	SpiMessage poll(long timeout)
			throws InterruptedException;

	void cancel();

	void release();

}
