/*
 * Stand-in for the host's pass-through settings of a stub: the behaviour chosen.
 */
package com.talnoro.passthrough;

public class PassThroughProperties {

    private final PassThroughBehaviour m_behaviour;

    public PassThroughProperties(PassThroughBehaviour behaviour) {
        m_behaviour = behaviour;
    }

    public PassThroughBehaviour getBehaviour() {
        return m_behaviour;
    }
}
