/*
 * Stand-in for the host's settings of one pass-through behaviour: its delay (a subclass adds the
 * behaviour's own).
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

    private int m_delay;

    /** The delay in milliseconds before the behaviour acts. */
    public int getDelay() {
        return m_delay;
    }

    public void setDelay(int delay) {
        m_delay = delay;
    }
}
