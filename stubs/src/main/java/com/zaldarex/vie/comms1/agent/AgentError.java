/*
 * Stand-in for the control server's agent model (EMF objects the agent and the server exchange): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Setters here only assign the field, whereas EMF-generated setters also notify any adapters
 * attached to the object of each change.
 */
public class AgentError extends MinimalEObjectImpl.Container {

    private String domainName;
    private String environmentName;
    private String agentUUID;
    private String deployedProject;
    private String instanceUUID;
    private String errorMessage;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public String getAgentUUID() {
        return agentUUID;
    }

    public void setAgentUUID(String agentUUID) {
        this.agentUUID = agentUUID;
    }

    public String getDeployedProject() {
        return deployedProject;
    }

    public void setDeployedProject(String deployedProject) {
        this.deployedProject = deployedProject;
    }

    public String getInstanceUUID() {
        return instanceUUID;
    }

    public void setInstanceUUID(String instanceUUID) {
        this.instanceUUID = instanceUUID;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
