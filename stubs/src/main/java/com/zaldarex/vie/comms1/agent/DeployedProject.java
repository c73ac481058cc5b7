/*
 * Stand-in for the control server's agent model (EMF objects the agent and the server exchange): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms1.agent;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class DeployedProject extends MinimalEObjectImpl.Container {

    private String name;
    private String deployString;
    private String domain;
    private String environment;
    private String uuid;
    private String version;
    private boolean dedicatedDeployment;
    private final List<String> deploymentJvmOptions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeployString() {
        return deployString;
    }

    public void setDeployString(String deployString) {
        this.deployString = deployString;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isDedicatedDeployment() {
        return dedicatedDeployment;
    }

    public void setDedicatedDeployment(boolean dedicatedDeployment) {
        this.dedicatedDeployment = dedicatedDeployment;
    }

    public List<String> getDeploymentJvmOptions() {
        return deploymentJvmOptions;
    }

    /**
     * Generated EMF code has no setter for a many-valued feature; this stub clears the list and
     * copies the argument in.
     */
    public void setDeploymentJvmOptions(List<String> deploymentJvmOptions) {
        this.deploymentJvmOptions.clear();
        this.deploymentJvmOptions.addAll(deploymentJvmOptions);
    }
}
