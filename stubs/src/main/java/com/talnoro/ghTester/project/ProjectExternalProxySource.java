/*
 * Stand-in for the host's external proxy settings taken from a project.
 */
package com.talnoro.ghTester.project;

import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.ghTester.project.core.Project;

public class ProjectExternalProxySource implements ExternalProxySource {

    private final Project m_project;

    public ProjectExternalProxySource(Project project) {
        m_project = project;
    }
}
