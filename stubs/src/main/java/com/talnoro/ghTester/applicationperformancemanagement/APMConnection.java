/*
 * Stand-in for the host's connection to a performance-management server, as a provider creates,
 * saves and loads it.
 */
package com.talnoro.ghTester.applicationperformancemanagement;

import java.util.UUID;

public interface APMConnection {

    /** The connection's identity, the same across saves and loads. */
    UUID getUUID();
}
