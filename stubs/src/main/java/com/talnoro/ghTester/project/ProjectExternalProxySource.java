/*
 * Stand-in for the host's external proxy settings taken from a project. The stand-in's project
 * names no proxy: no host, port -1.
 */
package com.talnoro.ghTester.project;

import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.ghTester.project.core.Project;

public class ProjectExternalProxySource implements ExternalProxySource {

    private final Project m_project;

    public ProjectExternalProxySource(Project project) {
        m_project = project;
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public int getPort() {
        return -1;
    }
}
