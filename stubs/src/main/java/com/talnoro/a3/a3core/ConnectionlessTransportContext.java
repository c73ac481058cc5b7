/*
 * Stand-in for the host's context of a transport that connects per call: always open; the
 * transport hands it requests, publications and receives, each of which makes its own connection.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

public abstract class ConnectionlessTransportContext extends AbstractTransportContext {

    @Override
    public void open() throws GHException {
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    /** Told what the context will be used for. */
    public abstract void addUsage(TransportContext.Usage usage);

    public abstract boolean sendRequest(A3Message message, TransportListener listener, String transportId, boolean isPassThrough)
            throws GHException;

    public abstract boolean publish(A3Message message, boolean isPassThrough) throws GHException;

    public abstract A3Message receive(Config config, Wait maxWait) throws GHException, InterruptedException;
}
