package com.zaldarex.behaviour.lifecycle.internal;

import com.zaldarex.behaviour.lifecycle.Lifecycle;
import com.zaldarex.behaviour.lifecycle.LifecycleListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LifecycleImpl implements Lifecycle {

    // Single thread keeps asynchronous start/stop callbacks in submission order
    private final ExecutorService executor;
    private final Runnable onStart;
    private final Runnable onStop;
    private final boolean asynchronous;

    public LifecycleImpl(final LifecycleListener listener, final boolean asynchronous) {
        // The executor is created even in synchronous mode and is never shut down here.
        executor = Executors.newSingleThreadExecutor();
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
