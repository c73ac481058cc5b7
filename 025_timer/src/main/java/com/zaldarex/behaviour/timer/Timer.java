package com.zaldarex.behaviour.timer;

import com.zaldarex.tester.api.behaviour.LifecycleAwareBehaviour;

import java.util.concurrent.TimeUnit;

/**
 * Timer API.
 *
 */
public interface Timer extends LifecycleAwareBehaviour {
    /**
     * Schedules a timer.
     * When the event should be triggered then this object will call {@link TimerListener#onTimerEvent(String, Object)}
     * of the {@link TimerListener} implementation given in the behaviour factory.
     *
     * @param timerTaskId ID of the scheduled event.
     * @param parameter  parameter passed along with this timer
     * @param delay  event will be triggered after this period of time
     * @param delayTimeUnit  defines period for delay such as millis, seconds, etc.
     */
    void scheduleTimerEvent(String timerTaskId, Object parameter, long delay, TimeUnit delayTimeUnit);

    /**
     * Schedules repetitive timer that will trigger the event until cancelled.
     * When the event should be triggered then this object will call {@link TimerListener#onTimerEvent(String, Object)}
     * of the {@link TimerListener} implementation given in the behaviour factory.
     *
     * @param timerTaskId ID of the scheduled event.
     * @param parameter  parameter passed along with this timer
     * @param delay  event will be triggered after this period of time
     * @param period  event will be triggered repeatedly after this period of time
     * @param timeUnit  defines period for delay and period such as millis, seconds, etc.
     */
    void scheduleRepeatingTimerEvent(String timerTaskId, Object parameter, long delay, long period, TimeUnit timeUnit);

    /**
     * Cancels the timer.
     *
     * @param timerTaskId ID of the scheduled event.
     */
    void cancelTimerEvent(String timerTaskId);
}
