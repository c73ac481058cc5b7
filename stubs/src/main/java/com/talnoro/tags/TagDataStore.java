/*
 * Stand-in for the host's tag data store: the values of named tags, which %%name%% in text refers to.
 */
package com.talnoro.tags;

import java.util.LinkedHashMap;
import java.util.Map;

public class TagDataStore {

    private final Map<String, Object> m_values = new LinkedHashMap<>();

    public void setValue(String name, Object value) {
        m_values.put(name, value);
    }

    public Object getValue(String name) throws TagNotFoundException {
        if (!m_values.containsKey(name)) {
            throw new TagNotFoundException(name);
        }
        return m_values.get(name);
    }

    /** The named tag, or null where there is none. */
    public Tag getTag(String name) {
        return m_values.containsKey(name) ? new Tag(name, m_values.get(name)) : null;
    }

    /** A tag: its name and value. */
    public static class Tag {
        private final String m_name;
        private final Object m_value;

        public Tag(String name, Object value) {
            m_name = name;
            m_value = value;
        }

        public String getName() {
            return m_name;
        }

        public Object getValue() {
            return m_value;
        }
    }
}
