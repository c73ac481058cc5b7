/*
 * Stand-in for the host's monitor event: a recorded message (unmasked) or an error, with its
 * description, direction and correlation value.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public interface UnmaskedMonitorEvent {

    A3Message getMessage();

    /** The message as recorded, with nothing masked. */
    A3Message getUnmaskedMessage();

    String getDescription();

    String getError();

    DirectionType getDirection();

    String getCorrelationValue();
}
