/*
 * Stand-in for the host's tag data store of a project.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

public class ProjectTagDataStore extends TagDataStore {

    private final Project m_project;

    public ProjectTagDataStore(Project project) {
        m_project = project;
    }

    public Project getProject() {
        return m_project;
    }
}
