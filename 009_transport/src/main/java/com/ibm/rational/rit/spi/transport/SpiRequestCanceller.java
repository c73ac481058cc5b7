/*
 * The handle returned by sendRequest, and its only operation is cancel.
 */
package com.ibm.rational.rit.spi.transport;

public interface SpiRequestCanceller
{

	void cancel();
}
