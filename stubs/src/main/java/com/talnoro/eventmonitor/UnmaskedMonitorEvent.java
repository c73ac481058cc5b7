/*
 * Stand-in for the host's recorded event: the message seen, unmasked.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public interface UnmaskedMonitorEvent {

    A3Message getUnmaskedMessage();
}
