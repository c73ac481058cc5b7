/*
 * Stand-in for the host's message between the agent and the engines it spawned: it travels by its
 * type name.
 */
package com.zaldarex.comms.api;

public interface Message {

    default String getType() {
        return getClass().getSimpleName();
    }
}
