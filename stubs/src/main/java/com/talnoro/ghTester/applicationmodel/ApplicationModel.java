/*
 * Stand-in for the host's application model of a project: its operations, its items (id and type)
 * and the editable resource of each.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.gui.EditableResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplicationModel implements IApplicationModel {

    private final Map<String, EditableResource> m_resources = new LinkedHashMap<>();
    private final Map<String, String> m_types = new LinkedHashMap<>();
    private final Map<String, MessagingOperationDefinition> m_operations = new LinkedHashMap<>();

    @Override
    public Map<String, MessagingOperationDefinition> getOperations() {
        return m_operations;
    }

    public void addItem(String id, String type, EditableResource resource) {
        m_types.put(id, type);
        m_resources.put(id, resource);
    }

    @Override
    public Collection<IApplicationItem> getItemsOfType(String type) {
        List<IApplicationItem> items = new ArrayList<>();
        m_types.forEach((id, t) -> {
            if (t.equals(type)) {
                items.add(() -> id);
            }
        });
        return items;
    }

    @Override
    public EditableResource getEditableResource(String id) {
        return m_resources.get(id);
    }

    /** The item of that id, or null. */
    public IApplicationItem getItem(String id) {
        return m_types.containsKey(id) ? () -> id : null;
    }
}
