/*
 * Receives each fired timer's task ID and its scheduling parameter.
 */
package com.zaldarex.behaviour.timer;

public interface TimerListener {
    void onTimerEvent(String timerTaskId, Object parameter);
}
