/*
 * Hands MQ messages that match this listener on to a TransportListener. Each message is converted
 * by the MQTransport using the stored queue name and formatter. The result is then wrapped in a
 * TransportEvent tagged with the transport's ID. Exceptions are logged at SEVERE and forwarded to
 * the same listener as an event that carries the exception text.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.mq.MQTransport;
import com.ibm.mq.MQMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Simple message listener that passes on successfully retrieved messages.
 */
public class MQTransportMessageListener extends MQMessageListener {

    private final TransportListener transportMessageListener;
    private final MessageFormatter messageFormatter;
    private final MQTransport transport;
    private final String queueName;

    /**
     * Throws IllegalArgumentException if the listener, formatter or transport is null; queueName
     * is not checked and may be null.
     */
    public MQTransportMessageListener(final TransportListener transportMessageListener, final MessageFormatter messageFormatter, final MQTransport transport, final String queueName) {

        super();

        if (transportMessageListener == null) {
            throw new IllegalArgumentException("@transportMessageListener must be non null.");
        }

        if (messageFormatter == null) {
            throw new IllegalArgumentException("@messageFormatter must be non null.");
        }

        if (transport == null) {
            throw new IllegalArgumentException("@transport must be non null.");
        }

        this.transportMessageListener = transportMessageListener;
        this.messageFormatter = messageFormatter;
        this.transport = transport;
        this.queueName = queueName;
    }

    @Override
    protected void onMatchingMessage(final MQMessage message)
                    throws Exception {
        // The timestamp is taken once, before conversion starts, and passed as the received time;
        // the two trailing nulls go to convertToA3Message unchanged.
        long receivedTime = System.currentTimeMillis();
        A3Message decompiledMsg = transport.convertToA3Message(queueName, messageFormatter, message, receivedTime, null, null);
        this.transportMessageListener.onMessage(new TransportEvent(transport, decompiledMsg, transport.getID()));
    }

    @Override
    protected void processException(final Exception exception) {

        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, exception);

        // The error event's source is this listener rather than the transport, and its payload is
        // the exception message, which Throwable allows to be null.
        this.transportMessageListener.onMessage(new TransportEvent(this, exception.getMessage(), this.transport.getID()));
    }

    @Override
    public void destroy() {
        // Destroying this listener also destroys the downstream TransportListener passed to the
        // constructor.
        this.transportMessageListener.destroy();
    }

    @Override
    public boolean isEquivalentTo(MQMessageListener other) {

        if (!(other instanceof MQTransportMessageListener)) {
            return false;
        }

        final MQTransportMessageListener otherListener = (MQTransportMessageListener) other;

        // Transport, formatter and downstream listener must be the same instances, not merely
        // equal. Queue names must be equal, and StringUtils.equals treats two nulls as equal. The
        // superclass checks must also pass.
        return this.transport == otherListener.transport &&
                StringUtils.equals(this.queueName, otherListener.queueName) &&
                this.messageFormatter == otherListener.messageFormatter &&
                this.transportMessageListener == otherListener.transportMessageListener &&
                super.isEquivalentTo(other);
    }
}
