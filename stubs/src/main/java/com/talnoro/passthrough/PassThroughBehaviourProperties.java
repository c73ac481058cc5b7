/*
 * Stand-in for the host's settings of one pass-through behaviour (a subclass adds the behaviour's own).
 */
package com.talnoro.passthrough;

public class PassThroughBehaviourProperties {

    private final PassThroughBehaviour m_behaviour;

    public PassThroughBehaviourProperties(PassThroughBehaviour behaviour) {
        m_behaviour = behaviour;
    }

    public PassThroughBehaviour getBehaviour() {
        return m_behaviour;
    }
}
