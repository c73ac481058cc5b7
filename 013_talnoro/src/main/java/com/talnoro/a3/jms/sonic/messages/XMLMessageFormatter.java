/*
 * Formatter for the Sonic XML JMS message type: it reports that type's ID, and its compile method
 * returns null.
 */
package com.talnoro.a3.jms.sonic.messages;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Message;
import javax.jms.Session;

public class XMLMessageFormatter extends JMSMessageFormatter {

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.messages.JMSMessageFormatter#getMessageType()
	 */
	@Override
	public String getMessageType() {
		// Returns SonicXMLJMSMessageType's ID, which is how the formatter is matched to that
		// message type.
		return SonicXMLJMSMessageType.MESSAGE_TYPE_NAME; 
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.messages.JMSMessageFormatter#compileToJMSMessage(javax.jms.Session, com.talnoro.a3.a3core.A3Message, com.talnoro.a3.jms.messages.JMSMessageFormatterContext)
	 */
	@Override
	public Message compileToJMSMessage(Session session, A3Message message, JMSMessageFormatterContext context) throws GHException {
		return null;
	}
}
