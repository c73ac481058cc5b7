/*
 * Stand-in for the host's user profile: named text values the user's choices are remembered by,
 * kept for the run.
 */
package com.talnoro.ghTester.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserProfile {

    private static final UserProfile INSTANCE = new UserProfile();

    private final Map<String, String> m_values = new ConcurrentHashMap<>();

    public static UserProfile getInstance() {
        return INSTANCE;
    }

    public String getConfigurationValue(String name, String defaultValue) {
        return m_values.getOrDefault(name, defaultValue);
    }

    /** A null value removes the name. */
    public void setConfigurationValue(String name, String value) {
        if (value == null) {
            m_values.remove(name);
        } else {
            m_values.put(name, value);
        }
    }

    public void removeConfigurationValue(String name) {
        m_values.remove(name);
    }
}
