/*
 * Stand-in for the host's thread factories.
 */
package com.talnoro.utils.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadFactorys {

    private ThreadFactorys() {
    }

    /** Daemon threads named prefix-1, prefix-2, ... */
    public static ThreadFactory newPrefixNamedThreadFactory(String prefix) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
