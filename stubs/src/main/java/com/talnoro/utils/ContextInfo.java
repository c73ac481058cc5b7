/*
 * Stand-in for the host's older editor context: named attributes (e.g. "authenticationManager")
 * that panes are told of when one changes.
 */
package com.talnoro.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContextInfo {

    private final Map<String, Object> m_attributes = new ConcurrentHashMap<>();

    public Object getAttribute(String name) {
        return m_attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        m_attributes.put(name, value);
    }
}
