/*
 * Builds each Lifecycle from LifecycleFactory with only the "asynchronous" setting, plus a
 * listener that records every callback with its thread's name. Boolean false and the string "true"
 * both keep start and stop on the calling thread. Boolean true moves them to one other thread,
 * with start before stop.
 */
package com.zaldarex.behaviour.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LifecycleFactoryTest {

    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Counted down by onStop, so the asynchronous test can wait for the last callback before it
     * reads calls.
     */
    private final CountDownLatch stopped = new CountDownLatch(1);

    private Lifecycle create(Object asynchronous) {
        return new LifecycleFactory().create(null, Collections.singletonMap("asynchronous", asynchronous), new LifecycleListener() {
            public void onStart() {
                calls.add("start " + Thread.currentThread().getName());
            }

            public void onStop() {
                calls.add("stop " + Thread.currentThread().getName());
                stopped.countDown();
            }
        });
    }

    @Test
    void synchronousCallbacksRunOnTheCallersThread() {
        Lifecycle lifecycle = create(Boolean.FALSE);
        lifecycle.start();
        lifecycle.stop();
        String caller = Thread.currentThread().getName();
        assertEquals(List.of("start " + caller, "stop " + caller), calls);
    }

    @Test
    void asynchronousCallbacksRunInOrderOnOneBackgroundThread() throws Exception {
        Lifecycle lifecycle = create(Boolean.TRUE);
        lifecycle.start();
        lifecycle.stop();
        stopped.await(5, TimeUnit.SECONDS);
        assertEquals(2, calls.size());
        // Drops the "start " prefix to get the worker thread's name: "start W" gives "W", and the
        // second entry must then read "stop W".
        String worker = calls.get(0).substring("start ".length());
        assertNotEquals(Thread.currentThread().getName(), worker);
        assertEquals("stop " + worker, calls.get(1));
    }

    @Test
    void aNonBooleanSettingLeavesCallbacksSynchronous() {
        create("true").start();
        assertEquals(List.of("start " + Thread.currentThread().getName()), calls);
    }
}
