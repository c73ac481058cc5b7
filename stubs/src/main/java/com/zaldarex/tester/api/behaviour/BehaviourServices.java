/*
 * Stand-in for the host's behaviour API: the services the host hands to a behaviour factory. No
 * caller in the project uses any of them.
 */
package com.zaldarex.tester.api.behaviour;

public interface BehaviourServices {
}
