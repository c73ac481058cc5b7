/*
 * Stand-in for the host's settings of the simulate-error pass-through behaviour: the delay before
 * the error (ms); each transport kind adds its own (doLoad/doSave), kept in a Config.
 */
package com.talnoro.passthrough;

import com.talnoro.config.Config;

public class SimulateErrorProperties extends PassThroughBehaviourProperties {

    public SimulateErrorProperties() {
        super(PassThroughBehaviour.SIMULATE_ERROR);
    }

    public void load(Config from) {
        setDelay(from.getInt("delay", 0));
        doLoad(from);
    }

    public void save(Config to) {
        to.set("delay", getDelay());
        doSave(to);
    }

    protected void doLoad(Config from) {
    }

    protected void doSave(Config to) {
    }

    public String getDisplayText() {
        return "";
    }
}
