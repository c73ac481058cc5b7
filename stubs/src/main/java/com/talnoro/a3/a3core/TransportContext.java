/*
 * Stand-in for the host's transport context: one connection or listening point of a transport.
 * MESSAGING contexts reach out (clients), ACCEPTOR contexts take connections (stub servers).
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

public interface TransportContext {

    enum Mode { MESSAGING, ACCEPTOR }

    enum Usage { SEND, RECEIVE }

    /** Makes the context ready before use (an acceptor binds here). */
    void prepare() throws GHException;

    void open() throws GHException;

    boolean isOpen();

    /** Stops an open() blocked in another thread. */
    void cancelOpen();

    void close() throws GHException;
}
