/*
 * Stand-in for the agent's marshalled message: a tree of named containers and typed leaves,
 * built through NodeBuilder and serialisable.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.model;

import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MMessage implements NodeBuilder, Serializable {

    private static final long serialVersionUID = 1L;

    /** One child: a leaf value, or a nested MMessage for a container. */
    public static final class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String name;
        public final String metaType;
        public final Object value;

        Entry(String name, String metaType, Object value) {
            this.name = name;
            this.metaType = metaType;
            this.value = value;
        }
    }

    private final List<Entry> m_entries = new ArrayList<>();

    public List<Entry> getEntries() {
        return m_entries;
    }

    @Override
    public NodeBuilder addContainer(String name) {
        return addContainer(name, "Message");
    }

    @Override
    public NodeBuilder addContainer(String name, String metaType) {
        MMessage child = new MMessage();
        m_entries.add(new Entry(name, metaType, child));
        return child;
    }

    @Override
    public void addLeaf(String name, Object value) {
        addLeaf(name, value == null ? "String" : value.getClass().getSimpleName(), value);
    }

    @Override
    public void addLeaf(String name, String metaType, Object value) {
        m_entries.add(new Entry(name, metaType, value));
    }
}
