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

    public void setPreference(String name, Object value) {
        m_values.put(name, value);
    }
}
