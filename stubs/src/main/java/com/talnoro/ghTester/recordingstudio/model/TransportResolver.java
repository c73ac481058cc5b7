/*
 * Stand-in for the host's resolver of a transport id to the running transport.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.Transport;

public interface TransportResolver {

    Transport resolve(String transportId);

    /** Whether the logical transport is bound in the current environment. */
    default boolean isBound(String transportId) {
        return resolve(transportId) != null;
    }
}
