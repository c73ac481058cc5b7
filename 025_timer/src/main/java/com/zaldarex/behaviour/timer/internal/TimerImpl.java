/*
 * Runs timers for one listener on a single scheduler thread, keeping each task ID's pending future
 * in a map whose monitor guards scheduling and removal. Rescheduling an ID cancels its previous
 * timer first, so an ID holds at most one live timer.
 */
package com.zaldarex.behaviour.timer.internal;

import com.zaldarex.behaviour.timer.Timer;
import com.zaldarex.behaviour.timer.TimerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimerImpl implements Timer {
    private final TimerListener listener;
    private Map<String, ScheduledFuture<?>> scheduledTimers = new HashMap<>();
    /**
     * One thread means listener calls never overlap, but a slow callback delays every other timer.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public TimerImpl(TimerListener listener) {
        this.listener = listener;
    }

    public void start() {

    }

    /**
     * Interrupts a running callback and discards pending timers; later scheduling calls are
     * rejected by the executor.
     */
    public void stop() {
        executor.shutdownNow();
    }

    @Override
    public void scheduleTimerEvent(final String timerTaskId, final Object parameter, long delay, TimeUnit delayTimeUnit) {
        synchronized (scheduledTimers) {
            if (scheduledTimers.containsKey(timerTaskId)) {
                // cancelTimerEvent takes the same monitor again; Java locks are reentrant, so this
                // does not deadlock.
                cancelTimerEvent(timerTaskId);
            }

            ScheduledFuture<?> timer = executor.schedule(new Runnable() {
                @Override
                public void run() {
                    listener.onTimerEvent(timerTaskId, parameter);
                }
            }, delay, delayTimeUnit);

            // One-shot entries stay mapped after firing; cancelling a completed future does
            // nothing.
            scheduledTimers.put(timerTaskId, timer);
        }
    }

    @Override
    public void scheduleRepeatingTimerEvent(final String timerTaskId, final Object parameter, long delay, long period, TimeUnit timeUnit) {
        synchronized (scheduledTimers) {
            if (scheduledTimers.containsKey(timerTaskId)) {
                cancelTimerEvent(timerTaskId);
            }

            // With delay 1 and period 5 seconds, firings are due at 1, 6, 11 s; late runs never
            // overlap.
            ScheduledFuture<?> timer = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    listener.onTimerEvent(timerTaskId, parameter);
                }
            }, delay, period, timeUnit);

            scheduledTimers.put(timerTaskId, timer);
        }
    }

    @Override
    public void cancelTimerEvent(String timerTaskId) {
        ScheduledFuture<?> timer = null;
        synchronized (scheduledTimers) {
            timer = scheduledTimers.remove(timerTaskId);
        }
        // cancel(true) runs outside the lock and may interrupt a callback in progress.
        if (timer != null) {
            timer.cancel(true);
        }
    }
}
