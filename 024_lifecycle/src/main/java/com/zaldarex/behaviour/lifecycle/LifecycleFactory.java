/*
 * Builds the lifecycle behaviour, reading the "asynchronous" configuration entry to decide how
 * listener callbacks run.
 */
package com.zaldarex.behaviour.lifecycle;

import com.zaldarex.behaviour.lifecycle.internal.LifecycleImpl;
import com.zaldarex.tester.api.behaviour.BehaviourFactory;
import com.zaldarex.tester.api.behaviour.BehaviourServices;

import java.util.Map;

public class LifecycleFactory implements BehaviourFactory<Lifecycle> {

    @Override
    public Lifecycle create(BehaviourServices services, Map<String, Object> configuration, Object callback) {
        Object suppliedAsynchConfig = configuration.get("asynchronous");
        boolean asynchronous = false;
        // Only a Boolean value enables it; a missing entry or the string "true" leaves it false.
        if(suppliedAsynchConfig != null && suppliedAsynchConfig instanceof Boolean) {
            asynchronous = (Boolean) suppliedAsynchConfig;
        }
        // A callback that is not a LifecycleListener throws ClassCastException.
        return new LifecycleImpl((LifecycleListener) callback, asynchronous);
    }
}
