/*
 * Stand-in for the host's transport base class: the id the host gives a transport, the port that
 * a resource may override (set with setTransportPortOverride; none by default), and the plain
 * behaviours a transport may keep: a request listener is a message listener, no synchronous
 * receive, no queue semantics.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

public abstract class DefaultTransport implements Transport {

    private String id;
    private int portOverride = -1;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    /** The port the resource overrides the configured one with, or -1. */
    public int getTransportPortOverride() {
        return portOverride;
    }

    /** port, or the override where one is set. */
    public int getTransportPortOverride(int port) {
        return portOverride > 0 ? portOverride : port;
    }

    public void setTransportPortOverride(int port) {
        portOverride = port;
    }

    public String getAvailabilityError() {
        return null;
    }

    public boolean isTestable() {
        return false;
    }

    public boolean testTransport(StringBuilder details) {
        return true;
    }

    public void reinitialise() {
    }

    public boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter,
            TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException {
        throw new UnsupportedOperationException("This transport has no request/reply");
    }

    public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage,
            MessageFormatter formatter) throws GHException {
        return publish(context, replyMessage, formatter, receivedMessage);
    }

    public void addMessageListener(CallingContext context, TransportListener listener, Config config,
            MessageFormatter formatter) throws GHException {
        throw new UnsupportedOperationException("This transport has no message listeners");
    }

    public void removeMessageListener(CallingContext context, TransportListener listener) throws GHException {
    }

    public void addRequestMessageListener(CallingContext context, TransportListener listener, Config config,
            MessageFormatter formatter) throws GHException {
        addMessageListener(context, listener, config, formatter);
    }

    public A3Message receive(CallingContext context, Config config, MessageFormatter formatter, Wait maxWait)
            throws GHException, InterruptedException {
        throw new UnsupportedOperationException("This transport has no synchronous receive");
    }

    public boolean hasQueueSemantics(TransportContext context, Config subscribeConfig) {
        return false;
    }

    public boolean messageListenersAreEqual(TransportContext context1, Config listenerConfig1, TransportContext context2,
            Config listenerConfig2) {
        return context1 == context2;
    }
}
