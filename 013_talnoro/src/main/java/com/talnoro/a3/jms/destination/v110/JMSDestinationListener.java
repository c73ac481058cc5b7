/*
 * Delivers messages from one JMS destination asynchronously to a client listener. The constructor
 * opens a non-transacted, auto-acknowledged session. start then creates the consumer, durable or
 * not, and attaches a JMSMessageListener. close releases the consumer and the session and then
 * sends the closed event. The order is constructor, start, close; close also works without start.
 */
package com.talnoro.a3.jms.destination.v110;

import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.jms.utils.IjmsDestinationListener;
import com.talnoro.a3.jms.utils.IjmsDestinationListenerUtils;
import com.talnoro.a3.jms.utils.JMSMessageDecompiler;
import com.talnoro.a3.jms.utils.JMSMessageListener;
import com.talnoro.a3.jms.utils.SessionObjectFactory;

import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * Listens on one destination (JMS 1.1 API, so a queue, a topic or a temporary one) on its own
 * session; a durable subscription is taken only on a topic.
 */
public class JMSDestinationListener implements IjmsDestinationListener {

    private final JMSTransport<?> m_transport;
    private final Session m_session;
    private final Destination m_destination;
    private final String m_filter;
    private final TransportListener m_clientListener;
    private final JMSMessageDecompiler m_decompiler;
    private final boolean m_useDurableSubscription;
    private final String m_durableSubscriptionName;
    /**
     * Null until start has created the consumer.
     */
    private MessageConsumer m_consumer;

    public JMSDestinationListener(final JMSTransport<?> transport, final Destination destination, final String filter,
            final Connection connection, final TransportListener clientListener, final JMSMessageDecompiler decompiler,
            final boolean useDurableSubscription, final String durableSubscriptionName) throws JMSException {
        m_transport = transport;
        m_session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        m_destination = destination;
        m_filter = filter;
        m_clientListener = clientListener;
        m_decompiler = decompiler;
        // A durable request on anything but a Topic gives a plain consumer.
        // useDurableSubscription() reports this resolved value, not the one requested.
        m_useDurableSubscription = useDurableSubscription && destination instanceof Topic;
        m_durableSubscriptionName = durableSubscriptionName;
    }

    @Override
    public void start() throws JMSException {
        if (m_useDurableSubscription) {
            // m_useDurableSubscription is true only for a Topic, so this cast holds.
            m_consumer = SessionObjectFactory.createDurableTopicSubscriber(m_session, (Topic) m_destination, m_durableSubscriptionName, m_filter);
        } else {
            m_consumer = SessionObjectFactory.createConsumer(m_session, m_destination, m_filter);
        }
        // Once the listener is set, messages arrive asynchronously. The listener is given the
        // transport's ID and resource factory to build each one.
        m_consumer.setMessageListener(new JMSMessageListener(m_transport.getID(), m_destination, m_clientListener, m_decompiler,
                m_transport.getJMSResourceFactory()));
    }

    /**
     * Closes the consumer and the session, going on past a failure, and tells the client listener
     * that no more messages will come.
     */
    @Override
    public void close() {
        // Null when start never ran, or failed before the consumer was made.
        if (m_consumer != null) {
            try {
                m_consumer.close();
            } catch (final JMSException e) {
                Logger.getLogger(getClass().getName()).warning("Failed to close consumer: " + e.getMessage());
            }
        }
        // Runs even when the consumer failed to close, because that failure is only logged.
        try {
            m_session.close();
        } catch (final JMSException e) {
            Logger.getLogger(getClass().getName()).warning("Failed to close session: " + e.getMessage());
        }
        // Sent whatever happened to the closes above, so the client listener always learns that
        // delivery has ended.
        IjmsDestinationListenerUtils.sendClosedEvent(this, m_clientListener, m_transport);
    }

    @Override
    public Destination getDestination() {
        return m_destination;
    }

    @Override
    public TransportListener getClientListener() {
        return m_clientListener;
    }

    @Override
    public boolean useDurableSubscription() {
        return m_useDurableSubscription;
    }

    @Override
    public String getDurableSubscriptionName() {
        return m_durableSubscriptionName;
    }
}
