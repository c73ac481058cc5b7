/*
 * Stand-in for the host's event controllers: NONE, for events that nothing holds back.
 */
package com.talnoro.eventmonitor;

import com.zaldarex.vie.comms.proxy.Proxy;

public final class EventControllers {

    /** Held by no one: acquiring it fails and releasing it does nothing. */
    public static final EventController NONE = new EventController() {
        @Override
        public boolean acquire() {
            return false;
        }

        @Override
        public void release() {
        }

        @Override
        public void release(Proxy.RecordedEvent replacement) {
        }
    };

    private EventControllers() {
    }
}
