/*
 * Sends compiled messages to one fixed JMS destination. The constructor opens a non-transacted,
 * auto-acknowledged session and a producer bound to the destination. Each send converts an
 * A3Message, sets its correlation ID and JMS type, and sends it with per-call delivery settings.
 * The message ID of the latest send is kept, and temporary reply destinations can be made on the
 * same session.
 */
package com.talnoro.a3.jms.destination.v110;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.a3.jms.utils.IjmsDestinationSender;
import com.talnoro.a3.jms.utils.JMSFormatterUtils;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Sends to one destination (JMS 1.1 API) on its own session; the ID of the last message sent is
 * kept for getJMSMessageID().
 */
public class JMSDestinationSender implements IjmsDestinationSender {

    private final Session m_session;
    private final MessageProducer m_producer;
    private final Destination m_destination;
    private final JMSMessageFormatterContext m_context;
    /**
     * Null until the first send; a send that throws leaves the earlier value.
     */
    private String m_jmsMessageID;

    public JMSDestinationSender(final Connection connection, final Destination destination, final JMSMessageFormatterContext context)
            throws JMSException {
        m_context = context;
        m_destination = destination;
        m_session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        m_producer = m_session.createProducer(destination);
    }

    @Override
    public void send(final A3Message message, final String messageType, final MessageProperty[] messageProps, final int deliveryMode,
            final int priority, final long timeToLive, final String type, final String correlationID, final Destination replyDestination)
            throws GHException, JMSException {
        final Message jmsMessage = JMSFormatterUtils.compileA3Message(messageType, messageProps, message, m_session, replyDestination, m_context);
        jmsMessage.setJMSCorrelationID(correlationID);
        jmsMessage.setJMSType(type);
        // The given delivery mode, priority and time to live apply to this message only.
        m_producer.send(jmsMessage, deliveryMode, priority, timeToLive);
        // Read after send, because the provider assigns the JMS message ID during the send.
        m_jmsMessageID = jmsMessage.getJMSMessageID();
    }

    @Override
    public String getJMSMessageID() {
        return m_jmsMessageID;
    }

    /**
     * A temporary queue or topic, whichever kind of destination this sender sends to (the
     * resolver decides).
     */
    @Override
    public Destination createTemporaryDestination(final IDestinationTypeResolver typeResolver) throws JMSException {
        // Made on this sender's session, ready to be passed to send as replyDestination.
        if (typeResolver.isQueue(m_destination)) {
            return m_session.createTemporaryQueue();
        }
        return m_session.createTemporaryTopic();
    }

    @Override
    public void close() throws JMSException {
        // Closes the producer first, then the session it was made on.
        m_producer.close();
        m_session.close();
    }
}
