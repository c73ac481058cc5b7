/*
 * Stand-in for the control server's deployment model (EMF objects read from a project archive's META-INF): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms.deployment1;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class Scheduling extends MinimalEObjectImpl.Container {

    private String environmentId;
    private final List<String> toRun = new ArrayList<>();
    private Boolean slowFail;

    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public List<String> getToRun() {
        return toRun;
    }

    public void setToRun(List<String> toRun) {
        this.toRun.clear();
        this.toRun.addAll(toRun);
    }

    public Boolean getSlowFail() {
        return slowFail;
    }

    public void setSlowFail(Boolean slowFail) {
        this.slowFail = slowFail;
    }
}
