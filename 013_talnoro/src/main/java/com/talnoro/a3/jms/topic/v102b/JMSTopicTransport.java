/*
 * Provides the topic form of JMSTransport. One shared TopicConnection, created lazily by
 * isAvailable, backs every listener, publisher, requestor and receiver that the factory methods
 * return. Each of these opens its own session on that connection, so it must be created after
 * isAvailable has succeeded; getConnection only returns the field. reset runs from finalize and
 * after failures: it closes the connection and clears it, so the next isAvailable connects again.
 * unsubscribeDurable removes a named durable subscription, closing a matching live listener first
 * and opening a connection just for the call when none exists.
 */
package com.talnoro.a3.jms.topic.v102b;

import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.jms.destination.v110.JMSDestinationReceiver;
import com.talnoro.a3.jms.utils.IjmsDestinationListener;
import com.talnoro.a3.jms.utils.IjmsDestinationReceiver;
import com.talnoro.a3.jms.utils.IjmsDestinationRequestor;
import com.talnoro.a3.jms.utils.IjmsDestinationSender;
import com.talnoro.a3.jms.utils.JMSMessageDecompiler;
import com.talnoro.a3.jms.utils.JMSQueueBrowser;
import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

public class JMSTopicTransport<T extends JMSResourceFactory> extends JMSTransport<T> implements JMSDestinationReceiver.ReceiverFactory {

    /**
     * Guarded by this object's monitor: isAvailable, reset, getConnection and unsubscribeDurable
     * are all synchronized.
     */
    private TopicConnection m_topicConnection;

    public JMSTopicTransport(final Config config) {
        super(config);
    }

    @Override
    public synchronized boolean isAvailable() {

        // the connection is only created when none exists yet; any failure
        // marks the transport as unavailable
        try {
            if (m_topicConnection == null) {
                m_topicConnection = X_createTopicConnection();
                
                // The exception listener is registered before start. Until start, the connection
                // delivers no messages to its subscribers.
                m_topicConnection.setExceptionListener(createConnectionExceptionListener());
                m_topicConnection.start();
            }
        } catch (final GHException a3e) {

            a3e.printStackTrace();
            reset(); // reset here just means do not want to hold connections
            // anymore
            setAvailabilityError(a3e.getMessage());
            return false;
        } catch (final JMSException jmse) {

            jmse.printStackTrace();
            reset(); // reset here just means do not want to hold connections
            // anymore
            setAvailabilityError(jmse.getMessage());
            return false;
        }

        // This branch is reached without an exception but still with no connection, and it is
        // handled like a failure with its own message.
        if (m_topicConnection == null) {

            reset(); // reset here just means do not want to hold connections
            // anymore
            setAvailabilityError(GHMessages.JMSTopicTransport_unavailableTopicConn); 
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.a3.jms.JMSTransport#finalize()
     */
    @Override
    public void finalize() {

        reset();

    }

    @Override
    protected IjmsDestinationListener createDestinationListener(final Destination destination,
            final String filter, final TransportListener clientListener,
            final JMSMessageDecompiler decompiler, final boolean useDurableSubscription,
            final String durableSubscriptionName) throws GHException, JMSException {
        try {
            // The cast sits inside the try, so a non-topic destination becomes a GHException
            // instead of a ClassCastException. JMSExceptions from the constructor still propagate.
            // The sender and requestor factories below use the same pattern.
            return new JMSTopicListener(this, (Topic) destination, filter, getConnection(), clientListener,
                            decompiler, false, Session.AUTO_ACKNOWLEDGE, useDurableSubscription, durableSubscriptionName);
        } catch (final ClassCastException e) {
            throw new GHException(GHMessages.JMSTopicTransport_destinationMustBeTopicException1); 
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.talnoro.a3.jms.JMSTransport#createDestinationSender(javax.jms.Destination)
     */
    @Override
    protected IjmsDestinationSender createDestinationSender(final Destination destination) 
    throws JMSException, GHException {
        try {
            // The transport itself is the formatter context the publisher uses when it compiles
            // messages.
            return new JMSTopicPublisher(getConnection(), (Topic) destination, false, Session.AUTO_ACKNOWLEDGE, this);
        } catch (final ClassCastException e) {
            throw new GHException(GHMessages.JMSTopicTransport_destinationMustBeTopicException2);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.talnoro.a3.jms.JMSTransport#createDestinationRequestor(javax.jms.Destination
     * )
     */
    @Override
    protected IjmsDestinationRequestor createDestinationRequestor(final Destination destination) 
    throws JMSException, GHException {
        try {
            return new JMSTopicRequestor(getConnection(), (Topic) destination, false, Session.AUTO_ACKNOWLEDGE, this);
        } catch (final ClassCastException e) {
            throw new GHException(GHMessages.JMSTopicTransport_destinationMustBeTopicException3);
        }
    }

    @Override
    protected IjmsDestinationReceiver createDestinationReceiver(final String destinationName, final String selector)
            throws JMSException, GHException {
        // This factory looks the topic up by name, unlike the others; X_createTopic rejects a name
        // that resolves to a non-topic. The receiver gets this transport as its ReceiverFactory,
        // which supplies its session and consumer below.
        return new JMSDestinationReceiver(this, X_createTopic(destinationName), selector, false, Session.AUTO_ACKNOWLEDGE);
    }

    @Override
    protected JMSQueueBrowser createQueueBrowser(final Destination destination, final String messageSelector,
            final TransportListener clientListener, final JMSMessageDecompiler decompiler) throws GHException,
            JMSException {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.a3.jms.JMSTransport#reset()
     */
    @Override
    protected final synchronized void reset() {
        // The parent state is reset first. A close error is ignored because the field is cleared
        // either way, so a later isAvailable starts from scratch.
        super.reset();

        try {
            if (m_topicConnection != null) {
                m_topicConnection.close();
            }
        } catch (final JMSException e) {
            // ignore
        }

        m_topicConnection = null;
    }

    /**
     * Returns the type of destination
     *
     * @return The type of destination (Topic)
     */
    @Override
    protected String getDestinationType() {
        return "Topic";
    }

    @Override
    public boolean supportsDurableSubscription() {
        return true;
    }

    /**
     * The caller must give both the subscription name and the topic it was made on, so that only
     * the matching live listener is closed.
     */
    public synchronized void unsubscribeDurable(final String durableSubscriptionName, final String destination) throws GHException {
        Destination requiredDestination;
        Topic requiredTopic = null;
        boolean createdNewConnection = false;

        requiredDestination = getJMSResourceFactory().createDestination(destination, 1, false);
        // The destination must resolve and be a topic; otherwise a GHException naming it is thrown
        // before any connection work.
        if (requiredDestination == null) {
            throw new GHException(MessageFormat.format(GHMessages.JMSTopicTransport_couldNotCreateDestinationException, destination));
        }
        if (!getJMSResourceFactory().isTopic(requiredDestination)) {
            throw new GHException(MessageFormat.format(GHMessages.JMSTopicTransport_destinationNotTopicException, destination));
        }
        requiredTopic = (Topic) requiredDestination;

        // With no connection yet, one is made just for this call. The flag makes the finally block
        // reset it again, so the transport ends up holding no connection, as before.
        if (m_topicConnection == null) {
            isAvailable();
            createdNewConnection = true;
        }

        if (m_topicConnection != null) {
            try {
                final Session closeDurableSession = m_topicConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);

                List<IjmsDestinationListener> listeners = getDestinationListeners();

                // JMS does not allow deleting a durable subscription while a consumer is active on
                // it, so a live listener with the same name on the same topic is closed first.
                // Matching compares topic names: a listener named sub1 on topic orders matches
                // only when destination also resolves to orders. Only the first match is closed.
                for (IjmsDestinationListener l : listeners) {
                    if (l.useDurableSubscription() && l.getDurableSubscriptionName().equals(durableSubscriptionName)) {

                        // Now check to see if we match the correct topic
                        Destination dest = l.getDestination();

                        if (((Topic)dest).getTopicName().equals(requiredTopic.getTopicName())) {
                            // we have this one so we close it

                            l.close();

                            break;
                        }
                    }
                }

                // The unsubscribe runs on a fresh plain session. A JMSException from any step
                // becomes a GHException that carries only its message.
                closeDurableSession.unsubscribe(durableSubscriptionName);
                closeDurableSession.close();
            } catch (final JMSException e) {
                throw new GHException(e.getMessage());
            } finally {
                if (createdNewConnection) {
                    reset();
                }
            }
        }
    }

    /**
     * Creates a topic from a name
     *
     * @param destinationName
     * @return The topic
     * @throws GHException
     */
    private Topic X_createTopic(final String destinationName) throws GHException {
        try {
            return (Topic) createDestination(destinationName);
        } catch (final ClassCastException e) {
            throw new GHException(GHMessages.JMSTopicTransport_destinationMustBeTopicException4);
        }
    }

    /**
     * Creates a topic connection
     *
     * @return The topic connection
     * @throws GHException
     * @throws JMSException
     */
    private TopicConnection X_createTopicConnection() throws GHException, JMSException {
        TopicConnectionFactory factory;

        try {
            // Any failure to get the factory, including a factory of the wrong type, is wrapped in
            // a GHException that names the JNDI connection factory.
            factory = (TopicConnectionFactory) getJMSResourceFactory().createConnectionFactory();
        } catch (final Exception e) {
            throw new GHException(MessageFormat.format(GHMessages.JMSTopicTransport_notGetTopicConnectionFactoryException,
                    getJMSResourceFactory().getJndiConnectionFactory()), e);
        }

        final TopicConnection connection;
        // Credentials are sent only for a non-empty user. A null or empty user uses the factory's
        // default connection, and the password is then not used.
        if (getJMSResourceFactory().getRuntimeConnectionUser() != null && getJMSResourceFactory().getRuntimeConnectionUser().length() > 0) {
            connection = factory.createTopicConnection(getJMSResourceFactory().getRuntimeConnectionUser(), getJMSResourceFactory().getRuntimeConnectionPassword());
        } else {
            connection = factory.createTopicConnection();
        }

        // A client ID that is null, empty or only whitespace is skipped. Otherwise it is set
        // straight after creation, because JMS requires that before any other use of the
        // connection and durable subscriptions depend on it.
        if (getJMSResourceFactory().getClientID() != null && !getJMSResourceFactory().getClientID().trim().equals("")) {
            JMSResourceFactory.setClientIDOrClose(connection, getJMSResourceFactory().getClientID());
        }

        return connection;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.a3.jms.JMSTransport#createTemporaryReplySession()
     */
    @Override
    protected Session createTemporaryReplySession() throws JMSException {
        // This relies on isAvailable having created the connection. The session is non-transacted
        // with auto-acknowledge.
        return getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.talnoro.a3.jms.JMSTransport#createTemporaryReplyDestination(javax.jms
     * .Session)
     */
    @Override
    protected Destination createTemporaryReplyDestination(final Session s) throws JMSException {
        // A temporary topic lives only as long as the connection that owns the session.
        return s.createTemporaryTopic();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.a3.jms.JMSTransport#getConnection()
     */
    @Override
    protected final synchronized TopicConnection getConnection() {
        return m_topicConnection;
    }

    @Override
    public Session createReceiverSession(final boolean isTransacted, final int ackMode) throws JMSException {
        // Receiver sessions must come from here, because createReceiverMessageConsumer casts the
        // session back to TopicSession.
        return getConnection().createTopicSession(isTransacted, ackMode);
    }

    @Override
    public MessageConsumer createReceiverMessageConsumer(final Session session, final Destination destination, final String messageSelector)
            throws JMSException {
        // noLocal is false, so messages published on this connection are received too
        return wrapNonIterruptableMessageConsumer(((TopicSession) session).createSubscriber((Topic) destination, messageSelector, false));
    }
}
