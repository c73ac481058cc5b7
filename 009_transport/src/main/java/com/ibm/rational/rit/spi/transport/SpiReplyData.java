/*
 * Opaque reply data whose only operation is release.
 */
package com.ibm.rational.rit.spi.transport;

public interface SpiReplyData 
{

	void release();

}
