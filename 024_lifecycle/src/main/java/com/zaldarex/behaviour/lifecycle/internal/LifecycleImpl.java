package com.zaldarex.behaviour.lifecycle.internal;

import com.zaldarex.behaviour.lifecycle.Lifecycle;
import com.zaldarex.behaviour.lifecycle.LifecycleListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LifecycleImpl implements Lifecycle {

    // Single thread keeps asynchronous start/stop callbacks in submission order
    private final ExecutorService executor;
    private final Runnable onStart;
    private final Runnable onStop;
    private final boolean asynchronous;

    public LifecycleImpl(final LifecycleListener listener, final boolean asynchronous) {
        // The executor is created even in synchronous mode and is never shut down here.
        // At most one worker thread, and it exits once idle, so nothing lingers after stop.
        final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        this.asynchronous = asynchronous;
        onStart = new Runnable(){
            public void run() {
                listener.onStart();
            }
        };
        onStop = new Runnable(){
            public void run() {
                listener.onStop();
            }
        };
    }

    public void start() {
        if(asynchronous) {
            // Returns at once; onStart runs later on the worker thread, ahead of any stop queued
            // after it.
            executor.execute(onStart);
        } else {
            // Runs on the caller's thread, so listener exceptions reach the caller.
            onStart.run();
        }
    }

    public void stop() {
        if(asynchronous) {
            executor.execute(onStop);
        } else {
            onStop.run();
        }
    }

}
