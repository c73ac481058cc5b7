/*
 * Stand-in for the host's transport base class: the id the host gives a transport, the
 * availability error, the port that a resource may override (set with setTransportPortOverride;
 * none by default), and the plain behaviours a transport may keep: a request listener is a
 * message listener, no transport context of its own, no synchronous receive, no queue
 * semantics, no pass-through.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

import java.util.UUID;

public abstract class DefaultTransport implements Transport {

    private String m_id = UUID.randomUUID().toString();
    private volatile String m_availabilityError;
    private int m_portOverride = -1;

    @Override
    public String getID() {
        return m_id;
    }

    public void setID(String id) {
        m_id = id;
    }

    @Override
    public String getDisplayName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getAvailabilityError() {
        return m_availabilityError;
    }

    protected void setAvailabilityError(String error) {
        m_availabilityError = error;
    }

    /** The port the resource overrides the configured one with, or -1. */
    public int getTransportPortOverride() {
        return m_portOverride;
    }

    /** port, or the override where one is set. */
    public int getTransportPortOverride(int port) {
        return m_portOverride > 0 ? m_portOverride : port;
    }

    public void setTransportPortOverride(int port) {
        m_portOverride = port;
    }

    /** Available unless a subclass finds otherwise. */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /** A transport that keeps no settings of its own saves none: config as it is. */
    @Override
    public Config saveState(Config config) {
        return config;
    }

    /** Restores nothing of its own. */
    @Override
    public void restoreState(Config config) throws ConfigException {
    }

    /** The resource of the transport is deleted: nothing of its own to release. */
    public void delete() {
    }

    @Override
    public boolean isTestable() {
        return false;
    }

    /** Passes when the transport is available; else its availability error goes into details. */
    @Override
    public boolean testTransport(StringBuilder details) {
        if (isAvailable()) {
            return true;
        }
        details.append(getAvailabilityError());
        return false;
    }

    @Override
    public void reinitialise() {
    }

    /** A transport that keeps no connection state of its own per call gives no context (null). */
    @Override
    public TransportContext createTransportContext(TransportContext.Mode mode) throws GHException {
        return null;
    }

    @Override
    public boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter,
            TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException {
        throw new UnsupportedOperationException("This transport has no request/reply");
    }

    @Override
    public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage,
            MessageFormatter formatter) throws GHException {
        return publish(context, replyMessage, formatter, receivedMessage);
    }

    @Override
    public void addMessageListener(CallingContext context, TransportListener listener, Config config,
            MessageFormatter formatter) throws GHException {
        throw new UnsupportedOperationException("This transport has no message listeners");
    }

    @Override
    public void removeMessageListener(CallingContext context, TransportListener listener) throws GHException {
    }

    @Override
    public void addRequestMessageListener(CallingContext context, TransportListener listener, Config config,
            MessageFormatter formatter) throws GHException {
        addMessageListener(context, listener, config, formatter);
    }

    @Override
    public void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException {
        removeMessageListener(context, listener);
    }

    @Override
    public A3Message receive(CallingContext context, Config config, MessageFormatter formatter, Wait maxWait)
            throws GHException, InterruptedException {
        throw new UnsupportedOperationException("This transport has no synchronous receive");
    }

    @Override
    public boolean hasQueueSemantics(TransportContext context, Config subscribeConfig) {
        return false;
    }

    @Override
    public boolean messageListenersAreEqual(TransportContext context1, Config listenerConfig1, TransportContext context2,
            Config listenerConfig2) {
        return context1 == context2;
    }

    @Override
    public void finishUpStub(CallingContext context, A3Message message, MessageFormatter formatter) throws GHException {
    }

    @Override
    public PassThroughConfiguration supportsPassThrough() throws GHException {
        return PassThroughConfiguration.PASS_THROUGH_DISABLED;
    }

    @Override
    public Supervisor getSupervisor() {
        return null;
    }

    /** A short description of where the transport connects. */
    public String getDescription() {
        return getDisplayName();
    }

    /** The port the transport's stub server listens on, or -1 where it has none. */
    public int getStubServerPort() {
        return -1;
    }

    // The older generation of the transport API (TransportContext, TransportMessageListener),
    // which transports written against it override.

    public boolean publish(TransportContext context, A3Message message, MessageFormatter formatter) throws GHException {
        throw new UnsupportedOperationException("This transport has no publish");
    }

    public boolean sendRequest(TransportContext context, A3Message message, MessageFormatter requestFormatter,
            TransportMessageListener listener, MessageFormatter replyFormatter) throws GHException {
        throw new UnsupportedOperationException("This transport has no request/reply");
    }

    public boolean sendReply(TransportContext context, A3Message replyMessage, A3Message receivedMessage,
            MessageFormatter formatter) throws GHException {
        return publish(context, replyMessage, formatter);
    }

    public void addRequestMessageListener(TransportContext context, TransportMessageListener listener, Config config,
            MessageFormatter formatter) throws GHException {
        throw new UnsupportedOperationException("This transport has no request listeners");
    }

    public void removeRequestMessageListener(TransportContext context, TransportMessageListener listener) throws GHException {
    }

    public void finishUpStub(TransportContext context, A3Message message, MessageFormatter formatter) throws GHException {
    }

    /** The kind of transport (its display name here). */
    public String getType() {
        return getDisplayName();
    }

    /** A transport of the older API publishes through its older form. */
    @Override
    public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message firstCorrelatedMessage)
            throws GHException {
        return publish(context == null ? null : context.getTransportContext(), message, formatter);
    }
}
