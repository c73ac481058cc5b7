/*
 * Stand-in for the host's behaviour API: a behaviour that the host starts when its stub starts and
 * stops when the stub stops.
 */
package com.zaldarex.tester.api.behaviour;

public interface LifecycleAwareBehaviour {

    void start();

    void stop();
}
