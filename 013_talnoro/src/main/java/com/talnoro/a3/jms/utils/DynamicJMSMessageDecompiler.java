package com.talnoro.a3.jms.utils;

import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

/**
 * An implementation of the decompiler that decompiles any supported JMS message
 */
public class DynamicJMSMessageDecompiler extends AbstractJMSMessageDecompiler {

	/**
	 * Creates a message decompiler that decompiles any supported JMS message type
	 * 
	 * @param typeResolver the type resolver to use
	 * @param context the context for the formatter to use
	 */
	public DynamicJMSMessageDecompiler(IDestinationTypeResolver typeResolver, JMSMessageFormatterContext context) {
        super(typeResolver,context);
	}

	/**
	 * Picks a formatter by message type, with the Tibco AE check taking precedence over all of
	 * them.
	 */
	@Override
	protected JMSMessageFormatter getFormatter(Message aJmsMessage, String preferredFormatter) {
		// Select an appropriate formatter
		JMSMessageManager messageManager = JMSMessageManager.getMessageManager();

		JMSMessageFormatter messageFormatter;

		// if this is a Tibco AE message use the Tibco AE formatter.
		// this takes precedence over the JMS built-in formatters.
		try {
			// any failure reading the property is ignored and the
			// built-in formatters are used instead.
			String pfmt = aJmsMessage.getStringProperty("ae_pfmt");
			// The mere presence of the "ae_pfmt" string property marks the message as Tibco AE;
			// its value is not inspected.
			if (pfmt != null) {
				messageFormatter = messageManager.getFormatter("jms.tibco.ae");
				// If no AE formatter is registered, selection falls through to the type-based
				// formatters.
				if(messageFormatter != null) {
					return messageFormatter;
				}
			}
			
		} catch (Exception e2) {}

		if (aJmsMessage instanceof TextMessage) {
			messageFormatter = messageManager.getFormatter("javax.jms.TextMessage");
		} else if (aJmsMessage instanceof MapMessage) {
			messageFormatter = messageManager.getFormatter("javax.jms.MapMessage");
		} else if (aJmsMessage instanceof BytesMessage) {
			// Use the caller's preferred formatter for binary messages,
			// falling back to the standard BytesMessage formatter.
			messageFormatter = messageManager.getFormatter(preferredFormatter);
			// A null or unregistered preferred formatter falls back to the standard BytesMessage
			// formatter.
			if (messageFormatter == null) {
				messageFormatter = messageManager.getFormatter("javax.jms.BytesMessage");
			}
		} else if (aJmsMessage instanceof ObjectMessage) {
			messageFormatter = messageManager.getFormatter("javax.jms.ObjectMessage");
		} else {
			// Any message not matched above, including a plain Message, is treated as a
			// StreamMessage.
			messageFormatter = messageManager.getFormatter("javax.jms.StreamMessage");
		}
		return messageFormatter;
	}

}
