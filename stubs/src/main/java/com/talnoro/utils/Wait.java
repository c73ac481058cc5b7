/*
 * Stand-in for the host's wait: how long a call may block (forever, or until a deadline), and the
 * actions that cancel the wait early.
 */
package com.talnoro.utils;

import java.util.ArrayDeque;
import java.util.Deque;

public final class Wait {

    private final long deadline;
    private boolean cancelled;
    private final long duration;
    private final Deque<Runnable> cancelActions = new ArrayDeque<>();

    private Wait(long deadline, long duration) {
        this.deadline = deadline;
        this.duration = duration;
    }

    public static Wait forever() {
        return new Wait(-1, -1);
    }

    public static Wait forMillis(long millis) {
        return new Wait(System.currentTimeMillis() + millis, millis);
    }

    public boolean isForever() {
        return deadline < 0;
    }

    /** Milliseconds left (0 when over; Long.MAX_VALUE when forever). */
    public long remaining() {
        return isForever() ? Long.MAX_VALUE : Math.max(0, deadline - System.currentTimeMillis());
    }

    /** How long the wait lasts from its start, in milliseconds (Long.MAX_VALUE when forever). */
    public long duration() {
        return isForever() ? Long.MAX_VALUE : duration;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized void pushCancelAction(Runnable action) {
        cancelActions.push(action);
    }

    public synchronized void popCancelAction() {
        cancelActions.poll();
    }

    /** Runs the cancel actions pushed so far. */
    public synchronized void cancel() {
        cancelled = true;
        cancelActions.forEach(Runnable::run);
    }
}
