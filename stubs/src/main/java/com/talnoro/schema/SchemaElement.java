/*
 * Stand-in for the host's schema node: an id, a name and ordered children, looked up by id or name.
 */
package com.talnoro.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchemaElement<C extends SchemaElement<?>> {

    private final String m_id;
    private final String m_name;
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
