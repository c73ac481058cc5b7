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
}
