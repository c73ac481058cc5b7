/*
 * Stand-in for the host's event controllers: NONE holds nothing back.
 */
package com.talnoro.eventmonitor;

public final class EventControllers {

    public static final EventController NONE = () -> {
    };

    private EventControllers() {
    }
}
