/*
 * A callback that receives SpiMessage objects through onMessage.
 */
package com.ibm.rational.rit.spi.transport;

public interface SpiReplyListener
{


	public void onMessage(SpiMessage msg);

}
