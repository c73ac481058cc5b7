/*
 * Stand-in for the host's parse context of a project workspace: new resources come from the makers
 * registered for their type, else the project's templates; a question is answered as set (yes unless
 * told otherwise).
 */
package com.talnoro.ghTester.synchronisation.impl;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;

public class WorkspaceParserContext implements SyncSourceParserContext {

    private final Project m_project;
    private boolean m_answer = true;

    public WorkspaceParserContext(Project project) {
        m_project = project;
    }

    public Project getProject() {
        return m_project;
    }

    public void setAnswer(boolean yes) {
        m_answer = yes;
    }

    private final java.util.Map<String, java.util.function.Supplier<?>> m_makers = new java.util.HashMap<>();

    /** Registers the maker of resources of a type that is no project template. */
    public void addResourceType(String type, java.util.function.Supplier<?> maker) {
        m_makers.put(type, maker);
    }

    @Override
    public Object createResource(String type) {
        if (m_makers.containsKey(type)) {
            return m_makers.get(type).get();
        }
        EditableResource template = m_project.getTemplate(type);
        return template == null ? null : template.create(m_project);
    }

    @Override
    public boolean showYesNoWarning(String message) {
        return m_answer;
    }
}
