/*
 * Stand-in for the control server's deployment model (EMF objects read from a project archive's META-INF): a plain bean; the stand-in client sends it as XML (see EMFUtils).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class ProjectMetadata extends MinimalEObjectImpl.Container {

    private ProjectDetails projectDetails;

    public ProjectDetails getProjectDetails() {
        return projectDetails;
    }

    public void setProjectDetails(ProjectDetails projectDetails) {
        this.projectDetails = projectDetails;
    }
}
