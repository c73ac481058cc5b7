/*
 * Stand-in for the host's control of an intercepted message: one party acquires it, and releases
 * it unchanged or with a reply event in its place.
 */
package com.talnoro.eventmonitor;

import com.zaldarex.vie.comms.proxy.Proxy;

public interface EventController {

    /** True for the first caller only. */
    boolean acquire();

    void release();

    void release(Proxy.RecordedEvent replacement);
}
