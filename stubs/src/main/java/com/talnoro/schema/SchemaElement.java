/*
 * Stand-in for the host's schema node: an id, a name and ordered children, looked up by id or name.
 */
package com.talnoro.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchemaElement<C extends SchemaElement<?>> {

    private String m_id;
    private String m_name;
    private String m_metaType;
    private final List<C> m_children = new ArrayList<>();

    public SchemaElement(String id, String name) {
        m_id = id;
        m_name = name;
    }

    public String getID() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public List<C> getChildrenRO() {
        return Collections.unmodifiableList(m_children);
    }

    public void addChild(C child) {
        m_children.add(child);
    }

    // Members added for 014: elements built in code (id, name, meta type set after).

    public void setID(String id) {
        m_id = id;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getMetaType() {
        return m_metaType;
    }

    public void setMetaType(String metaType) {
        m_metaType = metaType;
    }

    public void addChild(int index, C child) {
        m_children.add(index, child);
    }

    public void removeChild(C child) {
        m_children.remove(child);
    }

    /** The first child with this id, or null. */
    public C getChild(String id) {
        for (C child : m_children) {
            if (id.equals(child.getID())) {
                return child;
            }
        }
        return null;
    }

    /** The first child with this id, else the first with this name, else null. */
    public C getChildByIDThenByName(String key) {
        for (C child : m_children) {
            if (key.equals(child.getID())) {
                return child;
            }
        }
        for (C child : m_children) {
            if (key.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }
}
