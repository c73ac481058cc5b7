/*
 * Stand-in for the host's settings of the simulate-error pass-through behaviour.
 */
package com.talnoro.passthrough;

public class SimulateErrorProperties extends PassThroughBehaviourProperties {

    public SimulateErrorProperties() {
        super(PassThroughBehaviour.SIMULATE_ERROR);
    }
}
