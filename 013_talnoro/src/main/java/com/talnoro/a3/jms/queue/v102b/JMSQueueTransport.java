/*
 * Opens one queue connection on demand and shares it among the listeners, senders, requestors and
 * browsers it builds. Receivers get this transport as their factory and open queue sessions on
 * that connection. Every creation method first checks that its destination is a Queue, and then
 * obtains the connection through isAvailable(), which records an error and resets the transport if
 * it fails. Durable subscriptions are never used, and temporary reply destinations are queues made
 * in a queue session of the same connection.
 */
package com.talnoro.a3.jms.queue.v102b;

import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.jms.destination.v110.JMSDestinationListener;
import com.talnoro.a3.jms.destination.v110.JMSDestinationReceiver;
import com.talnoro.a3.jms.destination.v110.JMSDestinationRequestor;
import com.talnoro.a3.jms.destination.v110.JMSDestinationSender;
import com.talnoro.a3.jms.utils.IjmsDestinationListener;
import com.talnoro.a3.jms.utils.IjmsDestinationReceiver;
import com.talnoro.a3.jms.utils.IjmsDestinationRequestor;
import com.talnoro.a3.jms.utils.IjmsDestinationSender;
import com.talnoro.a3.jms.utils.JMSMessageDecompiler;
import com.talnoro.a3.jms.utils.JMSQueueBrowser;
import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.a3.jms.utils.SessionObjectFactory;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Holds one shared queue connection, created lazily by isAvailable(); every listener, sender and
 * receiver opens its own session on it. Every destination must be a queue.
 */
public class JMSQueueTransport<T extends JMSResourceFactory> extends JMSTransport<T> implements JMSDestinationReceiver.ReceiverFactory {

    /**
     * Null until isAvailable() succeeds, and null again after reset(); it is only touched through
     * synchronized methods.
     */
    private QueueConnection m_queueConnection;

    public JMSQueueTransport(final Config config) {
        super(config);
    }

    @Override
    public synchronized boolean isAvailable() {
        try {
            if (m_queueConnection == null) {
                // Only a missing connection is created, so repeated isAvailable() calls reuse one
                // connection. The exception listener is set before start(), so it is in place
                // before messages flow.
                m_queueConnection = X_createQueueConnection();
                m_queueConnection.setExceptionListener(createConnectionExceptionListener());
                m_queueConnection.start();
            }
        } catch (final GHException e) {
            // After reset() clears any partly built connection, the error message is recorded so
            // that a later failed lookup of the connection can report it.
            reset();
            setAvailabilityError(e.getMessage());
            return false;
        } catch (final JMSException e) {
            // Unlike the destination transport, a JMS error is recorded with its raw message, with
            // no wrapping text.
            reset();
            setAvailabilityError(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    protected IjmsDestinationListener createDestinationListener(final Destination destination, final String filter,
            final TransportListener clientListener, final JMSMessageDecompiler decompiler, final boolean useDurableSubscription,
            final String durableSubscriptionName) throws GHException, JMSException {
        // The queue check runs before the connection is touched, so a topic is rejected without
        // opening anything.
        X_checkQueue(destination, GHMessages.JMSQueueTransport_destinationMustBeQueueException1);
        // Durable subscription is always off and has no name, because a queue cannot have one;
        // this matches supportsDurableSubscription() returning false.
        return new JMSDestinationListener(this, destination, filter, X_getAvailableConnection(), clientListener, decompiler, false, null);
    }

    @Override
    protected IjmsDestinationSender createDestinationSender(final Destination destination) throws JMSException, GHException {
        // Each kind of object has its own "must be a queue" message, so the error shows which
        // operation was refused.
        X_checkQueue(destination, GHMessages.JMSQueueTransport_destinationMustBeQueueException2);
        return new JMSDestinationSender(X_getAvailableConnection(), destination, this);
    }

    @Override
    protected IjmsDestinationRequestor createDestinationRequestor(final Destination destination) throws JMSException, GHException {
        X_checkQueue(destination, GHMessages.JMSQueueTransport_destinationMustBeQueueException3);
        return new JMSDestinationRequestor(X_getAvailableConnection(), destination, this);
    }

    @Override
    protected IjmsDestinationReceiver createDestinationReceiver(final String destinationName, final String selector)
            throws JMSException, GHException {
        // If createDestination gives null, the queue check below rejects it too, since null is
        // never an instance of Queue.
        final Destination destination = createDestination(destinationName);
        X_checkQueue(destination, GHMessages.JMSQueueTransport_destinationMustBeQueueException4);
        // The result is discarded; the call only makes sure the connection is open, or throws,
        // before the receiver asks this transport for sessions.
        X_getAvailableConnection();
        return new JMSDestinationReceiver(this, destination, selector, false, Session.AUTO_ACKNOWLEDGE);
    }

    @Override
    protected JMSQueueBrowser createQueueBrowser(final Destination destination, final String messageSelector,
            final TransportListener clientListener, final JMSMessageDecompiler decompiler) throws GHException, JMSException {
        X_checkQueue(destination, GHMessages.JMSQueueTransport_destinationMustBeQueueException1);
        // The cast cannot fail, because the queue check above has already passed.
        return new JMSQueueBrowser(X_getAvailableConnection(), false, Session.AUTO_ACKNOWLEDGE, (Queue) destination, messageSelector, this,
                clientListener, decompiler);
    }

    @Override
    protected synchronized void reset() {
        super.reset();
        try {
            // Errors from close() are ignored, so the field is cleared and reset() does not throw.
            if (m_queueConnection != null) {
                m_queueConnection.close();
            }
        } catch (final JMSException e) {
            // ignore
        }
        m_queueConnection = null;
    }

    @Override
    protected String getDestinationType() {
        return "Queue";
    }

    @Override
    public boolean supportsDurableSubscription() {
        return false;
    }

    @Override
    protected Session createTemporaryReplySession() throws JMSException {
        // A queue session is needed because the temporary reply queue is created from it; this
        // uses the connection without checking it, so it expects isAvailable() to have succeeded
        // first.
        return getConnection().createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    @Override
    protected Destination createTemporaryReplyDestination(final Session s) throws JMSException {
        return s.createTemporaryQueue();
    }

    @Override
    protected synchronized QueueConnection getConnection() {
        return m_queueConnection;
    }

    @Override
    public Session createReceiverSession(final boolean isTransacted, final int ackMode) throws JMSException {
        // Returning a QueueSession is what allows createReceiverMessageConsumer to cast the
        // session it is given.
        return getConnection().createQueueSession(isTransacted, ackMode);
    }

    @Override
    public MessageConsumer createReceiverMessageConsumer(final Session session, final Destination destination, final String messageSelector)
            throws JMSException {
        // Both casts depend on the session coming from createReceiverSession and on the
        // destination having passed the queue check in createDestinationReceiver.
        return wrapNonIterruptableMessageConsumer(SessionObjectFactory.createQueueReceiver((QueueSession) session, (Queue) destination, messageSelector));
    }

    private static void X_checkQueue(final Destination destination, final String error) throws GHException {
        // A null destination fails this test, so null is rejected with the same message as a
        // topic.
        if (!(destination instanceof Queue)) {
            throw new GHException(error);
        }
    }

    /**
     * The shared connection, opened first where needed; an error names why it can't be had.
     */
    private QueueConnection X_getAvailableConnection() throws GHException {
        if (!isAvailable()) {
            // If opening fails with no recorded reason, the generic queue-connection message is
            // used instead.
            throw new GHException(getAvailabilityError() != null ? getAvailabilityError() : GHMessages.JMSQueueTransport_queueConnUnavailable);
        }
        return getConnection();
    }

    private QueueConnection X_createQueueConnection() throws GHException, JMSException {
        final QueueConnectionFactory factory;
        try {
            // Any failure, including a factory that is not a QueueConnectionFactory and so makes
            // the cast throw, becomes an error naming the JNDI connection factory.
            factory = (QueueConnectionFactory) getJMSResourceFactory().createConnectionFactory();
        } catch (final Exception e) {
            throw new GHException(MessageFormat.format(GHMessages.JMSQueueTransport_notGetQueueConnectionFactoryException,
                    getJMSResourceFactory().getJndiConnectionFactory()), e);
        }
        final String user = getJMSResourceFactory().getRuntimeConnectionUser();
        // A non-empty user connects with that user and the stored password, while a null or empty
        // user ("") uses the factory's default credentials.
        final QueueConnection connection = user != null && user.length() > 0
                ? factory.createQueueConnection(user, getJMSResourceFactory().getRuntimeConnectionPassword())
                : factory.createQueueConnection();
        final String clientID = getJMSResourceFactory().getClientID();
        // A blank ID, such as "  " trimmed to "", is skipped. JMS requires the client ID to be set
        // before the connection is otherwise used, so it is set here, before isAvailable() calls
        // start().
        if (clientID != null && !clientID.trim().equals("")) {
            JMSResourceFactory.setClientIDOrClose(connection, clientID);
        }
        return connection;
    }
}
