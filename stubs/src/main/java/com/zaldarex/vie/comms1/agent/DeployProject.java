/*
 * Stand-in for the control server's agent model (EMF objects the agent and the server exchange): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms1.agent;

import java.util.ArrayList;
import java.util.List;

public class DeployProject extends AgentCommand {

    private String projectURL;
    private String domain;
    private String environment;
    private String sourceEnvironment;
    private String instanceName;
    private String instanceUUID;
    private String deployString;
    private boolean overrideDbValues;
    private String dbDriver;
    private String dbUrl;
    private String dbUser;
    private String dbPass;
    private boolean dedicatedDeployment;
    private final List<String> deploymentJvmOptions = new ArrayList<>();
    private final List<Property> envProperties = new ArrayList<>();

    public String getProjectURL() {
        return projectURL;
    }

    public void setProjectURL(String projectURL) {
        this.projectURL = projectURL;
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

    public String getSourceEnvironment() {
        return sourceEnvironment;
    }

    public void setSourceEnvironment(String sourceEnvironment) {
        this.sourceEnvironment = sourceEnvironment;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getInstanceUUID() {
        return instanceUUID;
    }

    public void setInstanceUUID(String instanceUUID) {
        this.instanceUUID = instanceUUID;
    }

    public String getDeployString() {
        return deployString;
    }

    public void setDeployString(String deployString) {
        this.deployString = deployString;
    }

    public boolean isOverrideDbValues() {
        return overrideDbValues;
    }

    public void setOverrideDbValues(boolean overrideDbValues) {
        this.overrideDbValues = overrideDbValues;
    }

    public String getDbDriver() {
        return dbDriver;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public String getDbPass() {
        return dbPass;
    }

    public void setDbPass(String dbPass) {
        this.dbPass = dbPass;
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
     * As in the other beans, this list setter has no counterpart in generated EMF code, which
     * offers only the live getter for a many-valued feature.
     */
    public void setDeploymentJvmOptions(List<String> deploymentJvmOptions) {
        this.deploymentJvmOptions.clear();
        this.deploymentJvmOptions.addAll(deploymentJvmOptions);
    }

    public List<Property> getEnvProperties() {
        return envProperties;
    }

    public void setEnvProperties(List<Property> envProperties) {
        this.envProperties.clear();
        this.envProperties.addAll(envProperties);
    }
}
