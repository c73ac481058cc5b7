/*
 * Stand-in for the control server's agent model (EMF objects the agent and the server exchange): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms1.agent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class AgentStatus extends MinimalEObjectImpl.Container {

    private String id;
    private String host;
    private int httpPort;
    private String version;
    private String configurationLocation;
    private String identifierName;
    private final List<RegistrationDomain> domains = new ArrayList<>();
    private final List<String> capabilities = new ArrayList<>();
    private final List<String> agentTags = new ArrayList<>();
    private final Map<String, String> configurationMetadata = new LinkedHashMap<>();
    private SystemStats systemStats;
    private final List<Instance> instances = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getConfigurationLocation() {
        return configurationLocation;
    }

    public void setConfigurationLocation(String configurationLocation) {
        this.configurationLocation = configurationLocation;
    }

    public String getIdentifierName() {
        return identifierName;
    }

    public void setIdentifierName(String identifierName) {
        this.identifierName = identifierName;
    }

    public List<RegistrationDomain> getDomains() {
        return domains;
    }

    /**
     * The list and map setters clear the held collection and copy the argument in; generated EMF
     * code gives many-valued features only a live getter, no setter.
     */
    public void setDomains(List<RegistrationDomain> domains) {
        this.domains.clear();
        this.domains.addAll(domains);
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(List<String> capabilities) {
        this.capabilities.clear();
        this.capabilities.addAll(capabilities);
    }

    public List<String> getAgentTags() {
        return agentTags;
    }

    public void setAgentTags(List<String> agentTags) {
        this.agentTags.clear();
        this.agentTags.addAll(agentTags);
    }

    public Map<String, String> getConfigurationMetadata() {
        return configurationMetadata;
    }

    public void setConfigurationMetadata(Map<String, String> configurationMetadata) {
        this.configurationMetadata.clear();
        this.configurationMetadata.putAll(configurationMetadata);
    }

    public SystemStats getSystemStats() {
        return systemStats;
    }

    public void setSystemStats(SystemStats systemStats) {
        this.systemStats = systemStats;
    }

    public List<Instance> getInstances() {
        return instances;
    }

    public void setInstances(List<Instance> instances) {
        this.instances.clear();
        this.instances.addAll(instances);
    }
}
