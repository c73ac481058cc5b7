/*
 * Stand-in for the host's provider of recording monitors for some resource types.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;

import java.util.Set;

public interface OperationMonitorProvider {

    Set<String> getMonitorableTypes();

    IMonitorDefinition getMonitorDetails(Recordable recordable, Project project, TransportResolver resolver, SecurityContext securityContext)
            throws OperationMonitorProviderException;

    boolean canProvideMonitorDefinition(Project project, Recordable recordable, TransportResolver resolver) throws OperationMonitorProviderException;
}
