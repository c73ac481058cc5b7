/*
 * Stand-in for the host's pass-through settings of a stub: the behaviour chosen.
 */
package com.talnoro.passthrough;

public class PassThroughProperties {

    private final PassThroughBehaviour m_behaviour;

    public PassThroughProperties(PassThroughBehaviour behaviour) {
        m_behaviour = behaviour;
    }

    /** The behaviour with its settings (014: an error to simulate). */
    public PassThroughProperties(PassThroughBehaviourProperties properties) {
        m_behaviour = properties.getBehaviour();
        m_behaviourProperties = properties;
    }

    private PassThroughBehaviourProperties m_behaviourProperties;

    public PassThroughBehaviourProperties getBehaviourProperties() {
        return m_behaviourProperties != null ? m_behaviourProperties : new PassThroughBehaviourProperties(m_behaviour);
    }

    public PassThroughBehaviour getBehaviour() {
        return m_behaviour;
    }
}
