/*
 * Stand-in for the host licensing's agent entitlement. No licence is held here: every launch is
 * refused, and the agent may not run under a control server (it stops at start, exit code 64).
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
        return false;
    }
}
