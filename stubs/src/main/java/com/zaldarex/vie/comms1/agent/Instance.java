/*
 * Stand-in for the control server's agent model (EMF objects the agent and the server exchange): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class Instance extends MinimalEObjectImpl.Container {

    private String name;
    private String uuid;
    private DeployedProject deployedProject;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DeployedProject getDeployedProject() {
        return deployedProject;
    }

    public void setDeployedProject(DeployedProject deployedProject) {
        this.deployedProject = deployedProject;
    }
}
