/*
 * Stand-in for the host's transport: sends and receives messages through contexts it creates, and
 * saves its settings in a Config.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

public interface Transport {

    String getID();

    boolean isAvailable();

    String getAvailabilityError();

    boolean isTestable();

    /** Appends what is wrong to details; true when nothing is. */
    boolean testTransport(StringBuilder details);

    void reinitialise();

    Config saveState(Config factory);

    void restoreState(Config config) throws ConfigException;

    TransportContext createTransportContext(TransportContext.Mode mode) throws GHException;

    boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message firstCorrelatedMessage)
            throws GHException;

    boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter,
            TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException;

    boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter)
            throws GHException;

    void addMessageListener(CallingContext context, TransportListener listener, Config config, MessageFormatter formatter)
            throws GHException;

    void removeMessageListener(CallingContext context, TransportListener listener) throws GHException;

    void addRequestMessageListener(CallingContext context, TransportListener listener, Config config,
            MessageFormatter formatter) throws GHException;

    /** The next message, or null when maxWait runs out (transports with a synchronous receive). */
    A3Message receive(CallingContext context, Config config, MessageFormatter formatter, Wait maxWait)
            throws GHException, InterruptedException;

    boolean hasQueueSemantics(TransportContext context, Config subscribeConfig);

    boolean messageListenersAreEqual(TransportContext context1, Config listenerConfig1, TransportContext context2,
            Config listenerConfig2);
}
