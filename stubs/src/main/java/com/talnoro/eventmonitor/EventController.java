/*
 * Stand-in for the host's control of an intercepted event: one party acquires it, and releases it
 * (letting the event source go on) unchanged or with a reply event in its place.
 */
package com.talnoro.eventmonitor;

import com.zaldarex.vie.comms.proxy.Proxy;

public interface EventController {

    /** True for the first caller only. */
    boolean acquire();

    void release();

    void release(Proxy.RecordedEvent replacement);
}
