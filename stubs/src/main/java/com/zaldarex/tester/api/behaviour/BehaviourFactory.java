/*
 * Stand-in for the host's behaviour API: a factory that the host calls to create a behaviour for a
 * stub, with the services it offers, the behaviour's configuration and the stub's callback object.
 */
package com.zaldarex.tester.api.behaviour;

import java.util.Map;

public interface BehaviourFactory<T> {

    T create(BehaviourServices services, Map<String, Object> configuration, Object callback);
}
