/*
 * Stand-in for the host's environment: the physical resource each logical one is bound to.
 */
package com.talnoro.ghTester.environment.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Environment {

    private final Map<String, String> m_bindings = new ConcurrentHashMap<>();

    public void bind(String logicalId, String physicalId) {
        m_bindings.put(logicalId, physicalId);
    }

    public String getBinding(String logicalId) {
        return m_bindings.get(logicalId);
    }

    // Members added for 014's integration server: a name, bindings added, and the
    // logical resources bound to a physical one.
    private String m_name = "Environment";

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public void addBinding(String logicalId, String physicalId) {
        bind(logicalId, physicalId);
    }

    java.util.Map<String, String> getBindings() {
        return m_bindings;
    }
}
