/*
 * Stand-in for the control server's agent model (EMF objects the agent and the server exchange): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms1.agent;

public class CloseWorkspace extends AgentCommand {

    private String instanceName;

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
}
