/*
 * Reads the messages waiting on a queue without removing them, optionally filtered by a selector,
 * and hands each one to a browse message processor that reports it to a transport listener. Each
 * browse call opens its own session from the stored connection, creates a queue browser through
 * SessionObjectFactory, drains the enumeration, and then closes the browser and the session in
 * that order, even on failure.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.lang.ThrowingProvider;

import java.util.Enumeration;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;

/**
 * An object that will browse the messages on a queue (non-destructive capture).
 * 
 */ 
public class JMSQueueBrowser {
    private final Queue m_queue;

    private final TransportListener m_clientListener;

    private final String m_messageSelector;

    private final ThrowingProvider<Session, JMSException> m_session;

    private final JMSTransport<?> m_transport;

    private final JMSMessageDecompiler m_decompiler;

    public JMSQueueBrowser(final Connection connection, final boolean isTransacted, final int ackMode, final Queue queue, final String messageSelector, final JMSTransport<?> transport, final TransportListener clientListener, final JMSMessageDecompiler decompiler) throws JMSException {
        // Session creation is deferred to browse, so the constructor never touches the connection
        // and each browse gets a new session with the given transaction and acknowledge settings.
        m_session = new ThrowingProvider<Session, JMSException>() {
            @Override
            public Session get() throws JMSException {
                return connection.createSession(isTransacted, ackMode);
            }
        };

        m_queue = queue;
        m_messageSelector = messageSelector;
        m_transport= transport;
        m_clientListener = clientListener;
        m_decompiler = decompiler;
    }

    /**
     * Browse a queue.
     * 
     * @throws JMSException if a queue browse error occurs
     */
    public final void browse() throws JMSException {
        Session session = m_session.get();
        try {
            QueueBrowser queueBrowser = SessionObjectFactory.createQueueBrowser(session, m_queue, m_messageSelector);
            try {
                // getEnumeration returns a raw Enumeration, hence the unchecked cast.
                handleMessages((Enumeration<Message>)queueBrowser.getEnumeration());
            } finally {
                // The browser is closed inside the session's try block, so it is closed before the
                // session that created it.
                queueBrowser.close();
            }
        } finally {
            session.close();
        }
    }

    /**
     * If the queue contains any messages, handle them one by one.
     * 
     * @param messages an enumeration of JMS messages
     * @throws JMSException if a browse message processing error occurs 
     */
    protected void handleMessages(Enumeration<Message> messages) throws JMSException {
        // One processor per browse, tagged with the transport's id; messages are handled in
        // enumeration order, and an exception stops the remaining ones.
        JMSBrowseMessageProcessor messageProcessor = new JMSBrowseMessageProcessor(m_transport.getID(), m_clientListener, m_decompiler);
        while(messages.hasMoreElements()) {
            messageProcessor.onMessage((Message) messages.nextElement());
        }
    }
}
