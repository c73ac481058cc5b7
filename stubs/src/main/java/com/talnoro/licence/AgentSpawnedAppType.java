/*
 * Stand-in for the host licensing's kinds of application an agent may spawn; the type name is the
 * first part of an application name ("TestEngine/instance1") and the name of its launcher.
 */
package com.talnoro.licence;

public enum AgentSpawnedAppType {
    PROBE("Probe"), TEST_ENGINE("TestEngine"), RUN_TESTS("RunTests");

    private final String typeName;

    AgentSpawnedAppType(String typeName) {
        this.typeName = typeName;
    }

    public String typeName() {
        return typeName;
    }

    public static AgentSpawnedAppType fromTypeName(String name) {
        for (AgentSpawnedAppType t : values()) {
            if (t.typeName.equals(name)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown application type " + name);
    }
}
