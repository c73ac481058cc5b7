/*
 * Stand-in for the host's pass-through supervisor: what a transport does with a message that a
 * stub lets through (deliver it late, drop it, ...).
 */
package com.talnoro.passthrough;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.utils.throwable.GHException;

public interface Supervisor {

    Transport.PassThroughConfiguration supportsPassThrough() throws GHException;

    /** (A default only so that supervisors of the older API, which override the form below, need not.) */
    default void passThrough(CallingContext context, A3Message message, MessageFormatter formatter, PassThroughProperties properties) throws GHException {
        passThrough(context == null ? null : context.getTransportContext(), message, formatter, properties);
    }

    /** The older API's form. */
    default void passThrough(TransportContext context, A3Message message, MessageFormatter formatter, PassThroughProperties properties) throws GHException {
        throw new UnsupportedOperationException("No pass-through");
    }
}
