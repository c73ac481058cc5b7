/*
 * Stand-in for the host's results of a synchronisation: logical items (each under a parent item or
 * at the top) and physical items with their resources, the bindings of logical to physical items,
 * the schema sources to refresh and the messages raised.
 */
package com.talnoro.ghTester.synchronisation.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncResults {

    /** A message raised while parsing: its source, severity and text. */
    public static class Message {
        public final String source;
        public final int severity;
        public final String text;

        Message(String source, int severity, String text) {
            this.source = source;
            this.severity = severity;
            this.text = text;
        }

        @Override
        public String toString() {
            return source + ": " + text;
        }
    }

    private final Map<String, SyncSourceItem> m_items = new LinkedHashMap<>();
    private final Map<SyncSourceItem, Object> m_resources = new LinkedHashMap<>();
    private final Map<SyncSourceItem, SyncSourceItem> m_parents = new LinkedHashMap<>();
    private final List<SyncSourceItem> m_logical = new ArrayList<>();
    private final List<SyncSourceItem> m_physical = new ArrayList<>();
    private final Map<String, String> m_bindings = new LinkedHashMap<>();
    private final Set<String> m_schemaSources = new LinkedHashSet<>();
    private final List<Message> m_messages = new ArrayList<>();

    public void addLogicalItem(SyncSourceItem parent, SyncSourceItem item, Object resource) {
        m_items.put(item.getID(), item);
        m_resources.put(item, resource);
        m_parents.put(item, parent);
        m_logical.add(item);
    }

    public void addPhysicalItem(SyncSourceItem item, Object resource) {
        m_items.put(item.getID(), item);
        m_resources.put(item, resource);
        m_physical.add(item);
    }

    public SyncSourceItem getSyncTargetItem(String id) {
        return m_items.get(id);
    }

    public Object getResource(SyncSourceItem item) {
        return m_resources.get(item);
    }

    public SyncSourceItem getParent(SyncSourceItem item) {
        return m_parents.get(item);
    }

    public List<SyncSourceItem> getLogicalItems() {
        return m_logical;
    }

    public List<SyncSourceItem> getPhysicalItems() {
        return m_physical;
    }

    public void addBinding(String logicalID, String physicalID) {
        m_bindings.put(logicalID, physicalID);
    }

    public Map<String, String> getBindings() {
        return m_bindings;
    }

    public void addAffectedSchemaSource(String id) {
        m_schemaSources.add(id);
    }

    public Set<String> getAffectedSchemaSources() {
        return m_schemaSources;
    }

    public void addMessage(String source, int severity, String text) {
        m_messages.add(new Message(source, severity, text));
    }

    public void addMessage(String source, int severity, String text, Throwable cause) {
        addMessage(source, severity, text);
    }

    public List<Message> getMessages() {
        return m_messages;
    }
}
