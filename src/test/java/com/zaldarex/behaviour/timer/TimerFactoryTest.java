/*
 * Checks a Timer from TimerFactory whose listener records each firing as "id=parameter". The tests
 * wait with sleeps, so they rest on timing margins, and the timer is stopped after each one.
 */
package com.zaldarex.behaviour.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TimerFactoryTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh timer and event list.
     */
    private final Timer timer = new TimerFactory().create(null, Collections.emptyMap(),
            (TimerListener) (id, parameter) -> events.add(id + "=" + parameter));

    @AfterEach
    void stop() {
        timer.stop();
    }

    @Test
    void oneShotTimerFiresOnceAndRescheduleReplacesIt() throws Exception {
        timer.start();
        timer.scheduleTimerEvent("t", "first", 200, TimeUnit.MILLISECONDS);
        // Reusing id "t" before the 200 ms event fires replaces it, so by 400 ms only "t=second"
        // is recorded.
        timer.scheduleTimerEvent("t", "second", 50, TimeUnit.MILLISECONDS);
        Thread.sleep(400);
        assertEquals(List.of("t=second"), events);
    }

    @Test
    void repeatingTimerFiresUntilCancelled() throws Exception {
        timer.scheduleRepeatingTimerEvent("r", 1, 0, 20, TimeUnit.MILLISECONDS);
        Thread.sleep(200);
        timer.cancelTimerEvent("r");
        // The pause lets a firing already under way finish before the count is taken, so the last
        // check sees only firings after cancellation.
        Thread.sleep(50);
        int fired = events.size();
        assertTrue(fired >= 3, "fired " + fired);
        Thread.sleep(100);
        assertEquals(fired, events.size());
    }

    @Test
    void cancelledOneShotNeverFires() throws Exception {
        timer.scheduleTimerEvent("c", null, 50, TimeUnit.MILLISECONDS);
        timer.cancelTimerEvent("c");
        Thread.sleep(150);
        assertTrue(events.isEmpty());
    }
}
