/*
 * Stand-in for the control server's agent model switch: calls the case method for the object's type;
 * where that answers null (or there is none), defaultCase.
 */
package com.zaldarex.vie.comms1.agent.util;

import com.zaldarex.vie.comms1.agent.CloseWorkspace;
import com.zaldarex.vie.comms1.agent.CreateNewInstance;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.RunProject;

import org.eclipse.emf.ecore.EObject;

public class AgentSwitch<T> {

    /**
     * Only these four concrete types get a case; unlike a generated EMF switch, no
     * caseAgentCommand or caseCommand is tried before defaultCase.
     */
    public T doSwitch(EObject object) {
        T result = null;
        if (object instanceof CreateNewInstance) {
            result = caseCreateNewInstance((CreateNewInstance) object);
        } else if (object instanceof DeployProject) {
            result = caseDeployProject((DeployProject) object);
        } else if (object instanceof RunProject) {
            result = caseRunProject((RunProject) object);
        } else if (object instanceof CloseWorkspace) {
            result = caseCloseWorkspace((CloseWorkspace) object);
        }
        return result != null ? result : defaultCase(object);
    }

    public T caseCreateNewInstance(CreateNewInstance object) {
        return null;
    }

    public T caseDeployProject(DeployProject object) {
        return null;
    }

    public T caseRunProject(RunProject object) {
        return null;
    }

    public T caseCloseWorkspace(CloseWorkspace object) {
        return null;
    }

    public T defaultCase(EObject object) {
        return null;
    }
}
