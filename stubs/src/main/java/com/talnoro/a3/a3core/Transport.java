/*
 * Stand-in for the host's transport: a connection to a messaging system that publishes, sends
 * requests and replies, receives, and tests its connection.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

public interface Transport {

    String getID();

    String getDisplayName();

    /** Connects where needed; false (with getAvailabilityError) where it can't. */
    boolean isAvailable();

    String getAvailabilityError();

    boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger) throws GHException;

    /** Sends the request; the reply goes to listener. */
    boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter,
            TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException;

    boolean sendReply(CallingContext context, A3Message reply, A3Message received, MessageFormatter formatter) throws GHException;

    /** The next message that config selects, or null when none comes within maxWait. */
    A3Message receive(CallingContext context, Config config, MessageFormatter formatter, Wait maxWait) throws GHException;

    /** Whether testTransport can check the connection. */
    boolean isTestable();

    /** Checks the connection; what went wrong is written to buffer. */
    boolean testTransport(StringBuilder buffer);

    /** Whether each message goes to one of the listeners configured so (a queue) or to all. */
    boolean hasQueueSemantics(TransportContext context, Config listenerConfig);

    void restoreState(Config config);

    /** Releases what the transport holds; it may be used again afterwards. */
    void delete();
}
