/*
 * Contract for turning an MQ message into an A3Message, given the transport name, a message
 * formatter, a temporary message number, the outbound queue name and a character set.
 * Implementations may fail either on conversion or on reading the message.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQMessage;

import java.io.IOException;

/**
 * The single method throws GHException for conversion problems and IOException when the message
 * body cannot be read, so callers must handle both.
 */
public interface MQMessageToA3MessageCoverter {

	/**
	 * Converts <code>mqMessage</code> to an <code>A3Message</code>.
	 * @param transportName the transport name.
	 * @param formatter a suitable message formatter.
	 * @param mqMessage the message to convert.
	 * @param tempMessageNumber the temporary message number.
	 * @param outboundQueueName the name of the outbound queue.
	 * @param charset the character set.
	 * @return the A3Message.
	 * @throws GHException if a problem occurs during the conversion.
	 * @throws IOException if the message cannot be read.
	 */
	public A3Message convertToA3Message(final String transportName, final MessageFormatter formatter, final MQMessage mqMessage, final long tempMessageNumber, final String outboundQueueName, final String charset) throws GHException, IOException;
}
