/*
 * Converts JMS messages using the formatter registered for one message type, fixed when the
 * instance is built. getFormatter ignores both the incoming message and the default format, so
 * every message is formatted the same way.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;

import javax.jms.Message;

public class StaticJMSMessageDecompiler extends AbstractJMSMessageDecompiler {

    private final String m_messageType;

    public StaticJMSMessageDecompiler(IDestinationTypeResolver typeResolver, String messageType, JMSMessageFormatterContext context) {
        super(typeResolver, context);
        this.m_messageType = messageType;
    }

    @Override
    protected JMSMessageFormatter getFormatter(final Message message, final String defaultFormat) {
        return JMSMessageManager.getMessageManager().getFormatter(m_messageType);
    }

}
