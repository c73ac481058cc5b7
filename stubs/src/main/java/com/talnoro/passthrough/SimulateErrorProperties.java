/*
 * Stand-in for the host's settings of the simulate-error pass-through behaviour; each transport
 * kind adds its own.
 */
package com.talnoro.passthrough;

public class SimulateErrorProperties extends PassThroughBehaviourProperties {

    public SimulateErrorProperties() {
        super(PassThroughBehaviour.SIMULATE_ERROR);
    }
}
