package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * Formats messages to and from JMS byte messages.
 */
public class JMSBytesMessageFormatter extends JMSMessageFormatter {
	@Override
    public String getMessageType() {
		return "javax.jms.BytesMessage"; //$NON-NLS-1$
	}

	@Override
	public Message compileToJMSMessage(Session session, A3Message message, JMSMessageFormatterContext client) throws GHException {
		Message compiledMessage = null;
		// With a null session or message no message is built and null is returned.
		if (session != null && message != null) {
			// create a new ByteMessage
			try {
				BytesMessage bytesMessage = session.createBytesMessage();
				bytesMessage.writeBytes(RawByteArrayMessageFormatter.getBytesFromMessageBody(message.getBody()));
				compiledMessage = bytesMessage;
			} catch (JMSException jmsEx) {
				// A JMS failure while creating or writing the message is wrapped in a GHException
				// with the JMS exception as its cause.
				throw new GHException(GHMessages.JMSBytesMessageFormatter_jmsSessionUnableCreateByteMsgException, jmsEx);
			}
		}
		return compiledMessage;
	}
}
