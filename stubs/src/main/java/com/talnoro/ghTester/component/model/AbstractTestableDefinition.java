/*
 * Stand-in for the host's base of a testable operation resource: its editable endpoints and the ids
 * of the resources it depends on; its saved state holds both.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.project.core.Project;

import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractTestableDefinition extends AbstractEditableResource implements Recordable {

    /** The ids of the resources an operation depends on. */
    public static class Dependencies {
        private final Set<String> m_ids = new TreeSet<>();

        public Set<String> mutable() {
            return m_ids;
        }
    }

    private final EditableMEPProperties m_properties = new EditableMEPProperties();
    private final Dependencies m_dependencies = new Dependencies();

    protected AbstractTestableDefinition(Project project) {
        super(project);
    }

    @Override
    public EditableMEPProperties getProperties() {
        return m_properties;
    }

    public Dependencies getDependencies() {
        return m_dependencies;
    }

    @Override
    public void saveResourceState(Config config) {
        config.set("mep", m_properties.getMEPType().name());
        config.set("dependencies", String.join(",", m_dependencies.mutable()));
        for (int i = 0; i < m_properties.getMEPType().size(); i++) {
            config.set("root" + i, String.valueOf(m_properties.getPayload(i).getRoot()));
        }
    }
}
