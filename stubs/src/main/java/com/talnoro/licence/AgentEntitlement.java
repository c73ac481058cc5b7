/*
 * Stand-in for the host licensing's agent entitlement. No licence is held here: every launch is
 * refused. isControllableByServer says whether the agent may run under a control server at all (the
 * agent exits at start when it may not); it grants no launch and answers true.
 */
package com.talnoro.licence;

public class AgentEntitlement {

    public boolean isEntitledToLaunch(AgentSpawnedAppType type, int processId) {
        return false;
    }

    /** Gives back what a launch took; nothing is taken here. */
    public void onStop(int processId) {
    }

    public boolean isControllableByServer() {
        return true;
    }
}
