/*
 * Stand-in for the host's event controller: lets a monitor listener hold back the event source.
 */
package com.talnoro.eventmonitor;

public interface EventController {

    void release();
}
