package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.TextMessageFormatter;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Formats messages to and from JMS text messages.
 */
public class JMSTextMessageFormatter extends JMSMessageFormatter {
	@Override
    public String getMessageType() {
		return "javax.jms.TextMessage"; //$NON-NLS-1$
	}

	@Override
	public Message compileToJMSMessage(Session session, A3Message message, JMSMessageFormatterContext context) throws GHException {
		Message compiledMessage = null;
		if (session != null && message != null) {
			// get the text from the message body
			String text = TextMessageFormatter.getTextFromMessageBody(message.getBody());

			// copy the message
			try {
				TextMessage textMessage = session.createTextMessage();
				textMessage.setText(text);
				compiledMessage = textMessage;
			} catch (JMSException jex) {
				// error creating the text message
				throw new GHException(GHMessages.JMSTextMessageFormatter_jmsSessionUnableCreateTxtMsgException, jex);
			}
		}
		return compiledMessage;
	}
}
