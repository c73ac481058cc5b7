/*
 * Declares a connection's operations: opening and closing it, publishing, getting a receiver, and
 * sending a request whose replies reach a SpiReplyListener. A message is answered by passing the
 * SpiReplyData that extractReplyData takes from it to sendReply, and the settings for each call
 * arrive as Properties.
 */
package com.ibm.rational.rit.spi.transport;

import com.ibm.rational.rit.spi.transport.preferences.Properties;

public interface SpiConnection 
{

	void open()throws SpiTransportException;

	void close()throws SpiTransportException;

	MessageMarshaller getMessageMarshaller();
	
	void publish(Properties properties, SpiMessage message)throws SpiTransportException;

	SubscribeType getSubscribeType(Properties properties);

	SpiReceiver getReceiver(Properties properties)throws SpiTransportException;

	SpiRequestCanceller sendRequest(Properties properties, SpiMessage cargo, SpiReplyListener listener)
			throws SpiTransportException;

	SpiReplyData extractReplyData(SpiMessage cargo);

	void sendReply(SpiReplyData replyData, SpiMessage cargo)
			throws SpiTransportException;

}
