/*
 * Stand-in for the host's settings of the SIMULATE_ERROR pass-through behaviour: the delay before
 * the error (ms) and what a transport's subclass adds (doLoad/doSave), kept in a Config.
 */
package com.talnoro.passthrough;

import com.talnoro.config.Config;

public abstract class SimulateErrorProperties {

    private int m_delay;

    public int getDelay() {
        return m_delay;
    }

    public void setDelay(int delay) {
        m_delay = delay;
    }

    public void load(Config from) {
        m_delay = from.getInt("delay", 0);
        doLoad(from);
    }

    public void save(Config to) {
        to.set("delay", m_delay);
        doSave(to);
    }

    protected abstract void doLoad(Config from);

    protected abstract void doSave(Config to);

    public abstract String getDisplayText();
}
