/*
 * Stand-in for the host's transport context base: nothing to prepare, no synchronous receive, no
 * spawned contexts unless a subclass offers them.
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;

public abstract class AbstractTransportContext implements TransportContext {

    public void prepare() throws GHException {
    }

    public void cancelOpen() {
    }

    public boolean canOpen() {
        return true;
    }

    /** The next message, or null when maxWait runs out. */
    public A3Message receive(MessageFormatter formatter, Wait maxWait) throws IOException, GHException {
        throw new UnsupportedOperationException("This context has no synchronous receive");
    }

    /** A context that answers the sender of message. */
    public TransportContext createSpawnedContextFor(A3Message message) throws GHException {
        throw new UnsupportedOperationException("This context cannot spawn contexts");
    }
}
