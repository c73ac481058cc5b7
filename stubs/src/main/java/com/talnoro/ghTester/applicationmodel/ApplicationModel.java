/*
 * Stand-in for the host's application model of a project: its items by id, with their types and
 * editable resources, and its operations by id.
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

    private final Map<String, IApplicationItem> m_items = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, EditableResource> m_resources = new LinkedHashMap<>();
    private final Map<String, MessagingOperationDefinition> m_operations = new LinkedHashMap<>();

    @Override
    public Map<String, MessagingOperationDefinition> getOperations() {
        return m_operations;
    }

    public void addItem(String id, IApplicationItem item) {
        m_items.put(id, item);
    }

    /** An item of a type, by id, with its editable resource. */
    public void addItem(String id, String type, EditableResource resource) {
        addItem(id, new IApplicationItem() {
            public String getID() {
                return id;
            }

            public String getName() {
                return id;
            }

            public String getType() {
                return type;
            }
        });
        m_resources.put(id, resource);
    }

    @Override
    public Collection<IApplicationItem> getItemsOfType(String type) {
        List<IApplicationItem> items = new ArrayList<>();
        m_items.values().forEach(item -> {
            if (type.equals(item.getType())) {
                items.add(item);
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
        return id == null ? null : m_items.get(id);
    }

    // Member added for 014's integration server.
    @Override
    public void saveEditableResource(String id, EditableResource resource) {
        m_resources.put(id, resource);
    }
}
