/*
 * Builds the timer behaviour by wrapping the callback in a TimerImpl; services and configuration
 * are ignored, and a callback that is not a TimerListener makes the cast throw ClassCastException.
 */
package com.zaldarex.behaviour.timer;

import com.zaldarex.behaviour.timer.internal.TimerImpl;
import com.zaldarex.tester.api.behaviour.BehaviourFactory;
import com.zaldarex.tester.api.behaviour.BehaviourServices;

import java.util.Map;

/**
 * Factory class for {@link Timer}.
 *
 */
public class TimerFactory implements BehaviourFactory<Timer> {
    @Override
    public Timer create(BehaviourServices services, Map<String, Object> configuration, Object callback) {
        return new TimerImpl((TimerListener) callback);
    }
}
