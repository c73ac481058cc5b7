/*
 * Stand-in for the control server's agent model (EMF objects the agent and the server exchange): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class SystemStats extends MinimalEObjectImpl.Container {

    private String architecture;
    private String osName;
    private String osVersion;
    private long freeMemory;
    private double loadAverage;
    private int processors;

    public String getArchitecture() {
        return architecture;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public double getLoadAverage() {
        return loadAverage;
    }

    public void setLoadAverage(double loadAverage) {
        this.loadAverage = loadAverage;
    }

    public int getProcessors() {
        return processors;
    }

    public void setProcessors(int processors) {
        this.processors = processors;
    }
}
