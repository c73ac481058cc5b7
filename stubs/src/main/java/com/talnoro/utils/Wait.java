/*
 * Stand-in for the host's wait: how long a step may block (forever, or a number of milliseconds),
 * and the actions that cancel the wait early.
 */
package com.talnoro.utils;

import java.util.ArrayDeque;
import java.util.Deque;

public final class Wait {

    private final long duration;
    private final Deque<Runnable> cancelActions = new ArrayDeque<>();

    private Wait(long duration) {
        this.duration = duration;
    }

    public static Wait forever() {
        return new Wait(-1);
    }

    public static Wait forMillis(long millis) {
        return new Wait(millis);
    }

    public boolean isForever() {
        return duration < 0;
    }

    /** How long the wait lasts, in milliseconds (Long.MAX_VALUE when forever). */
    public long duration() {
        return isForever() ? Long.MAX_VALUE : duration;
    }

    public synchronized void pushCancelAction(Runnable action) {
        cancelActions.push(action);
    }

    public synchronized void popCancelAction() {
        cancelActions.poll();
    }

    /** Runs the cancel actions pushed and not yet popped. */
    public synchronized void cancel() {
        cancelActions.forEach(Runnable::run);
    }
}
