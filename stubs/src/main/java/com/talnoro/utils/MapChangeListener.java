/*
 * Stand-in for the host's listener of a shared map of editor values (tags, the authentication
 * manager): told of the key that changed.
 */
package com.talnoro.utils;

import java.util.Map;

public interface MapChangeListener {

    void onChanged(Change change);

    /** The map and the key whose value changed. */
    final class Change {

        private final Map<String, ?> m_map;
        private final String m_key;

        public Change(Map<String, ?> map, String key) {
            m_map = map;
            m_key = key;
        }

        public Map<String, ?> getMap() {
            return m_map;
        }

        public String getKey() {
            return m_key;
        }
    }
}
