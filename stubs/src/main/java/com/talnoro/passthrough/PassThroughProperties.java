/*
 * Stand-in for the host's pass-through settings of a stub: the behaviour chosen, for a transport
 * type, and the behaviour's own settings (SimulateErrorProperties for SIMULATE_ERROR).
 */
package com.talnoro.passthrough;

public class PassThroughProperties {

    private PassThroughBehaviour m_behaviour;
    private String m_templateType;
    private Object m_behaviourProperties;

    public PassThroughProperties(PassThroughBehaviour behaviour) {
        m_behaviour = behaviour;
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

    public Object getBehaviourProperties() {
        return m_behaviourProperties;
    }

    public void setBehaviourProperties(Object behaviourProperties) {
        m_behaviourProperties = behaviourProperties;
    }
}
