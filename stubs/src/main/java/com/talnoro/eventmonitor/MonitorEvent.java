/*
 * Stand-in for the host's older recorded (monitor) event: a message with a description and time.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public interface MonitorEvent {

    A3Message getMessage();

    String getDescription();

    long getTimestamp();

    String getCorrelationValue();
}
