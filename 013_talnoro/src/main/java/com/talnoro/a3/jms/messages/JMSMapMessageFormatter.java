package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MapMessageFormatter;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Session;

/**
 * Formats messages to and from JMS map messages.
 */
public class JMSMapMessageFormatter extends JMSMessageFormatter {
	private static final String INVALID_CLASS = GHMessages.JMSMapMessageFormatter_invalidClassValue;

	/**
	 * Default constructor.
	 */
	public JMSMapMessageFormatter() {
		super();
	}

	@Override
    public String getMessageType() {
		return "javax.jms.MapMessage"; //$NON-NLS-1$
	}

	@Override
	public Message compileToJMSMessage(Session session, A3Message message, JMSMessageFormatterContext context) throws GHException {
		// create a new MapMessage
		Message compiledMessage = null;

		if (session != null && message != null) {
			// get the map
			Map map = new TreeMap();
			MapMessageFormatter.messageToMap(map, message.getBody());

			try {
				// create the map message
				MapMessage mapMessage = session.createMapMessage();

				// copy the map to the JMS message
				populateJMSMessageFromMap(mapMessage, map);
				compiledMessage = mapMessage;
			} catch (JMSException jmsEx) {
				throw new GHException(GHMessages.JMSMapMessageFormatter_jmsSessionUnableCreateMapMsgException, jmsEx);
			}
		}
		return compiledMessage;
	}

	/*
	 * copies the controls from the a3 map to the jms message
	 */
	private void populateJMSMessageFromMap(MapMessage jmsMessage, Map map) throws JMSException, GHException {
			Iterator iterator = map.keySet().iterator();

			// step through controls and set them in the JMS message
			while (iterator.hasNext()) {
				String elementName = (String) iterator.next();
				if (elementName == null || elementName.length() <= 0) {
					throw new GHException(GHMessages.JMSMapMessageFormatter_msgContainNullNameException);
				}

				// extract value and set it in the jms message
				Object value = map.get(elementName);
				try {
					jmsMessage.setObject(elementName, value);
				} catch (JMSException ex) {
					if (ex.getMessage().indexOf(INVALID_CLASS) >= 0) {
						String typeName = value.getClass().getName();
						//	report GHDate values as java.util.Date in the error message
						if (typeName.indexOf("GHDate") >= 0) { //$NON-NLS-1$
							typeName = new Date().getClass().getName();
						}
						throw new JMSException(
								MessageFormat.format(GHMessages.JMSMapMessageFormatter_notSupportJMSMapMsgTypeException, typeName));
					}
					throw ex;
				}
			}
	}
}
