package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.ObjectMessageFormatter;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.StreamMessage;

/**
 * Formats messages to and from JMS stream messages.
 */
public class JMSStreamMessageFormatter extends JMSMessageFormatter {
	@Override
	public Message compileToJMSMessage(Session session, A3Message message, JMSMessageFormatterContext context) throws GHException {
		// create a JMS message
		Message compiledMessage = null;

		// A null session or message skips building and the method returns null.
		if (session != null && message != null) {
			try {
				Object object = ObjectMessageFormatter.getObjectFromMessageBody(message.getBody());

				// create a stream message
				StreamMessage streamMessage = session.createStreamMessage();
				// writeObject accepts only the JMS primitive wrapper types, String and byte
				// arrays, and other types make it throw a JMSException subtype, which is reported
				// as a GHException.
				streamMessage.writeObject(object);
				compiledMessage = streamMessage;
			} catch (JMSException jmsex) {
				// error creating a stream message
				throw new GHException(GHMessages.JMSStreamMessageFormatter_jmsSessionUnableCreateStreamMsgException, jmsex);
			}
		}
		return compiledMessage;
	}

	@Override
	public String getMessageType() {
		return "javax.jms.StreamMessage"; //$NON-NLS-1$
	}
}
