/*
 * Converts in both directions between SpiMessage objects and an untyped tree representation.
 */
package com.ibm.rational.rit.spi.transport;

public interface MessageMarshaller
{

	SpiMessage buildMessage(Object tree);

	Object buildTree(SpiMessage message);

}
