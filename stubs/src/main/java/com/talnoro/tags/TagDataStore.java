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
}
