/*
 * Stand-in for the host's builder of a resource selection panel: the project and what may be chosen.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;
import java.util.Collections;
import java.util.Set;

public class ResourceSelectionPanelBuilder {

    final Project m_project;
    boolean m_physicalRoot;
    boolean m_flagErrorWhenEmpty;
    Set<String> m_selectableTypes = Collections.emptySet();
    String m_referencedId;

    public ResourceSelectionPanelBuilder(Component parent, Project project) {
        m_project = project;
    }

    public void setPhysicalRoot(boolean physicalRoot) {
        m_physicalRoot = physicalRoot;
    }

    public void setFlagErrorWhenEmpty(boolean flag) {
        m_flagErrorWhenEmpty = flag;
    }

    public void setSelectableTypes(Set<String> types) {
        m_selectableTypes = types;
    }

    public void setReferencedId(String id) {
        m_referencedId = id;
    }
}
