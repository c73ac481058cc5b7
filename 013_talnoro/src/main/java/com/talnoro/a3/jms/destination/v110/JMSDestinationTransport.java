/*
 * Opens one JMS 1.1 connection on demand and shares it among the listeners, senders, requestors
 * and queue browsers it builds. Receivers are given this transport instead, and open their own
 * sessions and consumers on that connection through createReceiverSession and
 * createReceiverMessageConsumer. isAvailable() is the only place the connection is made, and the
 * private getter calls it first, so every creation path either gets an open connection or throws
 * the recorded availability error. A failure at any step goes through reset(), which closes and
 * clears the connection so that the next isAvailable() starts from nothing.
 */
package com.talnoro.a3.jms.destination.v110;

import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.jms.JMSTransport;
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

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;

/**
 * JMS 1.1 transport: one shared connection, created lazily by isAvailable(), through which queues
 * and topics alike are used; the destination type of a message says which.
 */
public class JMSDestinationTransport<T extends JMSResourceFactory> extends JMSTransport<T> implements JMSDestinationReceiver.ReceiverFactory {

    /**
     * Null until isAvailable() succeeds, and null again after reset(); it is read and written only
     * through synchronized methods, so under this object's lock.
     */
    private Connection m_connection;

    public JMSDestinationTransport(final Config config) {
        super(config);
    }

    @Override
    public synchronized boolean isAvailable() {
        try {
            if (m_connection == null) {
                // The listener is set and start() is called only for a newly created connection,
                // and an existing connection is reused as it is; until start() runs, consumers on
                // the connection get no messages.
                m_connection = X_createConnection();
                m_connection.setExceptionListener(createConnectionExceptionListener());
                m_connection.start();
            }
        } catch (final GHException e) {
            // reset() closes a half-built connection, for example one whose start() threw, so it
            // is not kept as if it were usable.
            reset();
            setAvailabilityError(e.getMessage());
            return false;
        } catch (final JMSException e) {
            // A GHException already carries readable text, but a JMS error is wrapped in the
            // transport's error message together with its cause.
            reset();
            setAvailabilityError(MessageFormat.format(GHMessages.JMSDestinationTransport_errorWithCause, e.getMessage()));
            return false;
        }
        return true;
    }

    @Override
    protected IjmsDestinationListener createDestinationListener(final Destination destination, final String filter,
            final TransportListener clientListener, final JMSMessageDecompiler decompiler, final boolean useDurableSubscription,
            final String durableSubscriptionName) throws GHException, JMSException {
        // The durable-subscription settings are passed through unchanged, because a JMS 1.1
        // destination may be a topic.
        return new JMSDestinationListener(this, destination, filter, X_getAvailableConnection(), clientListener, decompiler,
                useDurableSubscription, durableSubscriptionName);
    }

    @Override
    protected IjmsDestinationSender createDestinationSender(final Destination destination) throws JMSException, GHException {
        return new JMSDestinationSender(X_getAvailableConnection(), destination, this);
    }

    @Override
    protected IjmsDestinationReceiver createDestinationReceiver(final String destinationName, final String selector)
            throws JMSException, GHException {
        // createDestination can give null for a name it cannot resolve; that case becomes an error
        // naming the destination, so the receiver is never built with no destination.
        final Destination destination = createDestination(destinationName);
        if (destination == null) {
            throw new GHException(MessageFormat.format(GHMessages.JMSDestinationTransport_couldNotCreatedDestinationException, destinationName));
        }
        // The returned connection is not used here; the call only makes sure the connection is
        // open, or throws the availability error, before the receiver starts asking this transport
        // for sessions.
        X_getAvailableConnection();
        return new JMSDestinationReceiver(this, destination, selector, false, Session.AUTO_ACKNOWLEDGE);
    }

    @Override
    protected IjmsDestinationRequestor createDestinationRequestor(final Destination destination) throws JMSException, GHException {
        return new JMSDestinationRequestor(X_getAvailableConnection(), destination, this);
    }

    /**
     * Only a queue can be browsed; any other destination gives null.
     */
    @Override
    protected JMSQueueBrowser createQueueBrowser(final Destination destination, final String messageSelector,
            final TransportListener clientListener, final JMSMessageDecompiler decompiler) throws GHException, JMSException {
        // A topic, or any other destination that is not a queue, gives null instead of an
        // exception, so callers must handle a null browser.
        if (!(destination instanceof Queue)) {
            return null;
        }
        return new JMSQueueBrowser(X_getAvailableConnection(), false, Session.AUTO_ACKNOWLEDGE, (Queue) destination, messageSelector, this,
                clientListener, decompiler);
    }

    @Override
    protected synchronized void reset() {
        super.reset();
        try {
            if (m_connection != null) {
                // Errors from close() are ignored so that the field below is still cleared and
                // reset() itself cannot fail.
                m_connection.close();
            }
        } catch (final JMSException e) {
            // ignore
        }
        m_connection = null;
    }

    @Override
    protected String getDestinationType() {
        return "Destination";
    }

    @Override
    public boolean supportsDurableSubscription() {
        return true;
    }

    @Override
    protected Session createTemporaryReplySession() throws JMSException {
        // This uses the connection as it stands, so isAvailable() must have succeeded first; with
        // no connection, the call throws NullPointerException.
        return getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    /**
     * The shared reply destination of requests is a temporary queue.
     */
    @Override
    protected Destination createTemporaryReplyDestination(final Session s) throws JMSException {
        return s.createTemporaryQueue();
    }

    @Override
    protected synchronized Connection getConnection() {
        return m_connection;
    }

    @Override
    public Session createReceiverSession(final boolean isTransacted, final int ackMode) throws JMSException {
        return getConnection().createSession(isTransacted, ackMode);
    }

    @Override
    public MessageConsumer createReceiverMessageConsumer(final Session session, final Destination destination, final String messageSelector)
            throws JMSException {
        // The consumer is made to suit the destination's kind by SessionObjectFactory, then
        // wrapped by the base class before the receiver uses it.
        return wrapNonIterruptableMessageConsumer(SessionObjectFactory.createConsumer(session, destination, messageSelector));
    }

    /**
     * The shared connection, opened first where needed; an error names why it can't be had.
     */
    private Connection X_getAvailableConnection() throws GHException {
        // If opening fails with no recorded reason, the generic "connection unavailable" message
        // is used instead.
        if (!isAvailable()) {
            throw new GHException(getAvailabilityError() != null ? getAvailabilityError() : GHMessages.JMSDestinationTransport_unavailableConnection);
        }
        return getConnection();
    }

    private Connection X_createConnection() throws GHException, JMSException {
        final ConnectionFactory factory;
        try {
            factory = getJMSResourceFactory().createConnectionFactory();
        } catch (final Exception e) {
            throw new GHException(MessageFormat.format(GHMessages.JMSDestinationTransport_errorWithCause, e.getMessage()), e);
        }
        final String user = getJMSResourceFactory().getRuntimeConnectionUser();
        // A user of "app" connects with that user and the stored password, while a null or empty
        // user falls back to the factory's default credentials.
        final Connection connection = user != null && user.length() > 0
                ? factory.createConnection(user, getJMSResourceFactory().getRuntimeConnectionPassword())
                : factory.createConnection();
        final String clientID = getJMSResourceFactory().getClientID();
        // A blank or whitespace-only ID, such as "  ", is skipped. JMS needs the client ID to be
        // set before the connection is used, which is why it is set here, before isAvailable()
        // starts the connection.
        if (clientID != null && !clientID.trim().equals("")) {
            JMSResourceFactory.setClientIDOrClose(connection, clientID);
        }
        return connection;
    }
}
