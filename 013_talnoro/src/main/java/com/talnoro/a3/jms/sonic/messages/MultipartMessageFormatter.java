/*
 * Formatter for the Sonic multipart JMS message type: it reports that type's ID, and its compile
 * method returns null instead of building a JMS message.
 */
package com.talnoro.a3.jms.sonic.messages;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Message;
import javax.jms.Session;

public class MultipartMessageFormatter extends JMSMessageFormatter {

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.messages.JMSMessageFormatter#getMessageType()
	 */
	@Override
	public String getMessageType() {
		// Same constant as SonicMultipartJMSMessageType.getID and
		// MultipartMessageTypePlugin.getMessageFormatterID, which ties these classes to one
		// message type.
		return SonicMultipartJMSMessageType.MESSAGE_TYPE_NAME; 
	}
	
	
	@Override
	public Message compileToJMSMessage(Session session, A3Message message, JMSMessageFormatterContext context) throws GHException {
		return null;
	}


}
