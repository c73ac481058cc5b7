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

    // Members added for 014's integration server: clusters of physical transports.

    /** Whether the logical transport is bound to a cluster (none unless the resolver says so). */
    default boolean isCluster(String transportId) {
        return false;
    }

    default com.talnoro.ghTester.cluster.runtime.Cluster resolveToCluster(String transportId) {
        return null;
    }
}
