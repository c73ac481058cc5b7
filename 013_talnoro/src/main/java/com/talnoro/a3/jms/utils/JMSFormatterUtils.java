/*
 * Builds an outgoing JMS Message from a message-type name, an A3Message body and a list of typed
 * properties. compileA3Message looks up the formatter registered for the type in JMSMessageManager
 * and has it build the message in the given session. It then sets the reply destination and copies
 * each property through the static FUNC table. FUNC maps a NativeTypes code to a setter that
 * parses the property's text into that Java type.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

public class JMSFormatterUtils {

	/**
	 * One-method callback, so that each native type code can carry its own parse-and-set step in
	 * FUNC.
	 */
	interface Assign {
		void assign(Message jmsMessage, String name, String value) throws JMSException;
	}
	
	/**
	 * Holds eight entries, keyed by NativeTypes code. Each entry parses the text with the matching
	 * wrapper parse method, e.g. INT with "42" calls setIntProperty(name, 42). Text such as "4.2"
	 * for INT, or "300" for BYTE, throws NumberFormatException. BOOLEAN never throws: any text
	 * other than "true" in any case gives false.
	 */
	private static final Map<Integer, Assign> FUNC;
	
	static {
		FUNC = new HashMap<Integer, Assign>(8);
		FUNC.put(NativeTypes.STRING.getType(), new Assign() {
			public void assign(Message jmsMessage, String name, String value) throws JMSException {
				jmsMessage.setStringProperty(name, value);
			}
		});
		
		FUNC.put(NativeTypes.BOOLEAN.getType(), new Assign() {
			public void assign(Message jmsMessage, String name, String value) throws JMSException {
				jmsMessage.setBooleanProperty(name, Boolean.parseBoolean(value));
			}
		});
		
		FUNC.put(NativeTypes.BYTE.getType(), new Assign() {
			public void assign(Message jmsMessage, String name, String value) throws JMSException {
				jmsMessage.setByteProperty(name, Byte.parseByte(value));
			}
		});
		
		FUNC.put(NativeTypes.INT.getType(), new Assign() {
			public void assign(Message jmsMessage, String name, String value) throws JMSException {
				jmsMessage.setIntProperty(name, Integer.parseInt(value));
			}
		});
		
		FUNC.put(NativeTypes.SHORT.getType(), new Assign() {
			public void assign(Message jmsMessage, String name, String value) throws JMSException {
				jmsMessage.setShortProperty(name, Short.parseShort(value));
			}
		});
		
		FUNC.put(NativeTypes.DOUBLE.getType(), new Assign() {
			public void assign(Message jmsMessage, String name, String value) throws JMSException {
				jmsMessage.setDoubleProperty(name, Double.parseDouble(value));
			}
		});
		
		FUNC.put(NativeTypes.FLOAT.getType(), new Assign() {
			public void assign(Message jmsMessage, String name, String value) throws JMSException {
				jmsMessage.setFloatProperty(name, Float.parseFloat(value));
			}
		});
		
		FUNC.put(NativeTypes.LONG.getType(), new Assign() {
			public void assign(Message jmsMessage, String name, String value) throws JMSException {
				jmsMessage.setLongProperty(name, Long.parseLong(value));
			}
		});
	}

	public static final String INVALID_CLASS = GHMessages.JMSFormatterUtils_invalidClassValue;

	/**
	 * Throws GHException when no formatter is registered for messageType. The reply destination is
	 * set only when both the built message and replyDestination are non-null.
	 */
	public static Message compileA3Message(String messageType, MessageProperty[] messageProps, A3Message bodyContent, Session session, Destination replyDestination, JMSMessageFormatterContext context) throws GHException, JMSException {
		JMSMessageFormatter formatter = JMSMessageManager.getMessageManager().getFormatter(messageType);

		if (formatter == null)
			throw new GHException(GHMessages.JMSFormatterUtils_jmsMsgNotRecognizedException);

		Message compiledMessage = formatter.compileToJMSMessage(session, bodyContent, context);

		if (compiledMessage != null) {
			// only attempt to do this if the compiler returned a message.
			if (replyDestination != null)
				compiledMessage.setJMSReplyTo(replyDestination);

		}

		// Properties are applied after the formatter has built the message, so they are added to
		// whatever the formatter set.
		X_populateJMSProperties(messageProps, compiledMessage);

		return compiledMessage;
	}

	/**
	 * A null array means there are no properties. Each entry is handled on its own, so a bad value
	 * skips only that property and the loop goes on to the next.
	 */
	private static void X_populateJMSProperties( MessageProperty[] properties, Message jmsMessage) {
		if (properties == null) {
			return;
		}

		for (int i = 0; i < properties.length; i++) {
			try {
				X_addMessageProperty( jmsMessage, properties[i].getType(), properties[i].getName(),
						properties[i].getValue());
			}
			catch (Exception e) {
				e.printStackTrace();
				// Trouble converting the value into the specified
				// type so just move onto the next property.
			}
		}
	}

	/**
	 * Sets the property with the given name, type and value for some
	 * JMSMessage.
	 */
	private static void X_addMessageProperty(Message jmsMessage, int type, String name, String value) throws JMSException {
		// A null value, or a type code with no FUNC entry, sets nothing and raises no error.
		if (value != null) {
			Assign assigner = FUNC.get(type);
			if (assigner != null) {
				assigner.assign(jmsMessage, name, value);
			}
		}
	}
}
