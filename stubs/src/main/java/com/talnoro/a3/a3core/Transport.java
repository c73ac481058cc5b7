/*
 * Stand-in for the host's transport: a connection to a messaging system that publishes, sends
 * requests and replies, receives and calls listeners back with what arrives, through contexts it
 * creates; it saves its settings in a Config.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

public interface Transport {

    /** Whether the transport can stand in the middle of a stubbed exchange and pass messages on. */
    enum PassThroughConfiguration {
        PASS_THROUGH_ENABLED, PASS_THROUGH_DISABLED
    }

    String getID();

    String getDisplayName();

    /** The kind of transport (its template's type id); by default the class name. */
    default String getType() {
        return getClass().getName();
    }

    /** Connects where needed; false (with getAvailabilityError) where it can't. */
    boolean isAvailable();

    String getAvailabilityError();

    boolean isTestable();

    /** Appends what is wrong to details; true when nothing is. */
    boolean testTransport(StringBuilder details);

    void reinitialise();

    Config saveState(Config config);

    void restoreState(Config config) throws ConfigException;

    TransportContext createTransportContext(TransportContext.Mode mode) throws GHException;

    boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message firstCorrelatedMessage)
            throws GHException;

    /** Sends the request; the reply goes to listener. */
    boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter,
            TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException;

    boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter)
            throws GHException;

    /** The next message that config selects, or null when none comes within maxWait. */
    A3Message receive(CallingContext context, Config config, MessageFormatter formatter, Wait maxWait)
            throws GHException, InterruptedException;

    void addMessageListener(CallingContext context, TransportListener listener, Config config, MessageFormatter formatter)
            throws GHException;

    void removeMessageListener(CallingContext context, TransportListener listener) throws GHException;

    /** A listener for requests that a stub answers. */
    void addRequestMessageListener(CallingContext context, TransportListener listener, Config config,
            MessageFormatter formatter) throws GHException;

    void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException;

    boolean hasQueueSemantics(TransportContext context, Config subscribeConfig);

    boolean messageListenersAreEqual(TransportContext context1, Config listenerConfig1, TransportContext context2,
            Config listenerConfig2);

    /** Called when a stub has finished with a message. */
    void finishUpStub(CallingContext context, A3Message message, MessageFormatter formatter) throws GHException;

    PassThroughConfiguration supportsPassThrough() throws GHException;

    /** What passes messages on for this transport in a stubbed exchange, or null. */
    Supervisor getSupervisor();

    /** Releases what the transport holds; it may be used again afterwards. Nothing by default. */
    default void delete() {
    }
}
