/*
 * Wraps one topic subscription and passes its messages to a client TransportListener. The
 * constructor opens a TopicSession on the given connection that only this listener uses. Nothing
 * is received until start builds the subscriber, durable or not, and attaches a JMSMessageListener
 * carrying the transport ID, topic, client listener and the supplied handler. close undoes this in
 * reverse order and then reports the closure through IjmsDestinationListenerUtils so the transport
 * learns the listener is gone. close works whether or not start ran.
 */
package com.talnoro.a3.jms.topic.v102b;

import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.jms.utils.IjmsDestinationListener;
import com.talnoro.a3.jms.utils.IjmsDestinationListenerUtils;
import com.talnoro.a3.jms.utils.JMSMessageDecompiler;
import com.talnoro.a3.jms.utils.JMSMessageListener;
import com.talnoro.a3.jms.utils.SessionObjectFactory;

import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class JMSTopicListener implements IjmsDestinationListener {

    private final TopicSession m_topicSession;
    private TopicSubscriber m_topicSubscriber;
    private final Topic m_topic;
    private JMSMessageListener m_jmsMessageListener;
    private final TransportListener m_clientListener;
    private String m_filter = "";
    private final JMSTransport m_transport;
    private final JMSMessageDecompiler m_decompiler;

    /**
     * The transport reads this flag and the name below when it looks for a durable subscription to
     * remove. start uses the name only when the flag is true.
     */
    private boolean m_useDurableSubscription = false;
    private String m_durableSubscriptionName = null;

    public JMSTopicListener(final JMSTransport transport, final Topic topic, final String filter,
            final TopicConnection connection, final TransportListener clientListener,
            final JMSMessageDecompiler decompiler, final boolean isTransacted,
            final int ackMode, final boolean useDurableSubscription, final String durableSubscriptionName)
                    throws JMSException {
        m_transport = transport;
        m_decompiler = decompiler;
        // The transacted flag and ack mode arrive as the topic transport passes them, false and
        // AUTO_ACKNOWLEDGE. close releases this session.
        m_topicSession = connection.createTopicSession(isTransacted, ackMode);
        m_topic = topic;
        m_clientListener = clientListener;
        m_filter = filter;
        m_useDurableSubscription = useDurableSubscription;
        m_durableSubscriptionName = durableSubscriptionName;
    }

    @Override
    public void start() throws JMSException {
        if (m_useDurableSubscription) {
            // A durable subscriber keeps messages published while it is disconnected, stored under
            // the given name. Without the flag the subscription exists only while the subscriber
            // is open.
            m_topicSubscriber = SessionObjectFactory.createDurableTopicSubscriber(m_topicSession, m_topic, m_durableSubscriptionName, m_filter);
        } else {
            m_topicSubscriber = SessionObjectFactory.createTopicSubscriber(m_topicSession, m_topic, m_filter);
        }

        // The message listener is attached only after the subscriber exists. From then on the JMS
        // provider delivers messages to it asynchronously.
        m_jmsMessageListener = new JMSMessageListener(m_transport.getID(), m_topic, m_clientListener, m_decompiler, m_transport.getJMSResourceFactory());
        m_topicSubscriber.setMessageListener(m_jmsMessageListener);
    }

    @Override
    public void close() {
        // This is null when start never ran or failed before the assignment, and then only the
        // session is closed.
        if (m_topicSubscriber != null) {
            try {
                // Detaching the listener first stops further callbacks before the subscriber
                // closes. A failure here is only logged at fine level, so closing still goes on.
                m_topicSubscriber.setMessageListener(null);
            } catch (final JMSException e) {
                Logger.getLogger(getClass().getName()).fine("Failed to remove topic subscriber listener: " + e.getMessage());
            }
            try {
                m_topicSubscriber.close();
            } catch (final JMSException e) {
                Logger.getLogger(getClass().getName()).warning("Failed to close topic subscriber: " + e.getMessage());
            }
        }
        // Each close step has its own try, so one failure is logged and the later steps still run,
        // including the closed event.
        try {
            m_topicSession.close();
        } catch (final JMSException e) {
            Logger.getLogger(getClass().getName()).warning("Failed to close topic session: " + e.getMessage());
        }

        IjmsDestinationListenerUtils.sendClosedEvent(this, m_clientListener, m_transport);
    }

    @Override
    public Destination getDestination() {
        return m_topic;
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
