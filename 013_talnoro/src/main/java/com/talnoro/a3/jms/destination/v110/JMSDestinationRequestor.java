/*
 * Performs a blocking request and reply over one JMS destination. The constructor opens a single
 * session. Each request call creates a temporary reply destination, a consumer on it and a
 * producer to the target. It sends the compiled request with that destination as its reply-to,
 * waits for one reply, then tears all three down. close ends only the session.
 */
package com.talnoro.a3.jms.destination.v110;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.a3.jms.utils.IjmsDestinationRequestor;
import com.talnoro.a3.jms.utils.JMSFormatterUtils;
import com.talnoro.a3.jms.utils.JMSMessageDecompiler;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;

/**
 * Sends a request to one destination (JMS 1.1 API) with a temporary reply destination of the same
 * kind and blocks until one reply arrives.
 */
public class JMSDestinationRequestor implements IjmsDestinationRequestor {

    private final Session m_session;
    private final Destination m_destination;
    private final JMSMessageFormatterContext m_context;

    public JMSDestinationRequestor(final Connection connection, final Destination destination, final JMSMessageFormatterContext context)
            throws JMSException {
        m_session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        m_destination = destination;
        m_context = context;
    }

    @Override
    public A3Message request(final A3Message request, final String messageType, final MessageProperty[] props,
            final JMSMessageDecompiler replyDecompiler, final IDestinationTypeResolver typeResolver) throws JMSException, GHException {
        // The reply destination matches the target's kind as the resolver judges it: a temporary
        // queue for a queue, otherwise a temporary topic.
        final Destination replyTo = typeResolver.isQueue(m_destination) ? m_session.createTemporaryQueue() : m_session.createTemporaryTopic();
        try {
            // The consumer is made before the send, because a topic reaches only subscribers that
            // exist when a message is published.
            final MessageConsumer consumer = m_session.createConsumer(replyTo);
            final MessageProducer producer = m_session.createProducer(m_destination);
            try {
                producer.send(JMSFormatterUtils.compileA3Message(messageType, props, request, m_session, replyTo, m_context));
                // No timeout: this blocks until a reply arrives; null comes back only if the
                // consumer is closed meanwhile.
                final Message reply = consumer.receive();
                return reply != null ? replyDecompiler.decompileJMSMessage(reply) : null;
            } finally {
                // Producer and consumer close before the temporary destination is deleted, since
                // JMS refuses to delete one that still has consumers.
                producer.close();
                consumer.close();
            }
        } finally {
            if (replyTo instanceof TemporaryQueue) {
                ((TemporaryQueue) replyTo).delete();
            } else {
                ((TemporaryTopic) replyTo).delete();
            }
        }
    }

    @Override
    public void close() throws JMSException {
        m_session.close();
    }
}
