/*
 * Stand-in for the host's monitor event: a recorded message or an error.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public interface UnmaskedMonitorEvent {

    A3Message getMessage();

    String getDescription();

    String getError();

    DirectionType getDirection();

    String getCorrelationValue();
}
