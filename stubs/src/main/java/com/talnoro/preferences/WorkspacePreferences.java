/*
 * Stand-in for the host's workspace preferences: named values kept for the run.
 */
package com.talnoro.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorkspacePreferences {

    private static final WorkspacePreferences INSTANCE = new WorkspacePreferences();

    private final Map<String, Object> m_values = new ConcurrentHashMap<>();

    public static WorkspacePreferences getInstance() {
        return INSTANCE;
    }

    public Object getPreference(String name, Object defaultValue) {
        return m_values.getOrDefault(name, defaultValue);
    }

    /** A null value removes the name. */
    public void setPreference(String name, Object value) {
        if (value == null) {
            m_values.remove(name);
        } else {
            m_values.put(name, value);
        }
    }

    /** The value named name as text, or null where it is not set. */
    public String getPreference(String name) {
        Object value = m_values.get(name);
        return value == null ? null : value.toString();
    }
}
