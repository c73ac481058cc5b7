/*
 * Stand-in for the control server's deployment model (EMF objects read from a project archive's META-INF): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class ProjectDetails extends MinimalEObjectImpl.Container {

    private int versionMajor;
    private int versionMinor;

    public int getVersionMajor() {
        return versionMajor;
    }

    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    public int getVersionMinor() {
        return versionMinor;
    }

    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }
}
