/*
 * Stand-in for the host's pass-through settings of a stub: the behaviour chosen, for a transport
 * type, and the behaviour's own settings (SimulateErrorProperties for SIMULATE_ERROR).
 */
package com.talnoro.passthrough;

public class PassThroughProperties {

    private PassThroughBehaviour m_behaviour;
    private String m_templateType;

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

    public PassThroughProperties(String templateType) {
        m_templateType = templateType;
    }

    public void setBehaviour(PassThroughBehaviour behaviour) {
        m_behaviour = behaviour;
    }

    public String getTemplateType() {
        return m_templateType;
    }

    public void setBehaviourProperties(PassThroughBehaviourProperties behaviourProperties) {
        m_behaviourProperties = behaviourProperties;
    }
}
