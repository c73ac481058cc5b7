/*
 * Stand-in for the host's older monitor event of a transport: with the direction of its message.
 */
package com.talnoro.eventmonitor;

public interface TransportMonitorEvent extends MonitorEvent {

    enum DirectionType {
        REQUEST, REPLY, PUBLISH, UNKNOWN
    }

    DirectionType getDirection();
}
