/*
 * Stand-in for the host's environment helpers.
 */
package com.talnoro.ghTester.environment.model;

public final class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /** The physical resource the logical one is bound to in the environment, or null. */
    public static String getPhysicalBinding(String logicalId, Environment environment) {
        return environment == null || logicalId == null ? null : environment.getBinding(logicalId);
    }

    // Member added for 014's integration server.
    /** The logical resources the environment binds to any of the physical ones. */
    public static java.util.Set<String> getBoundLogicalIDs(java.util.List<String> physicalIds, Environment environment) {
        java.util.Set<String> ids = new java.util.TreeSet<>();
        environment.getBindings().forEach((logical, physical) -> {
            if (physicalIds.contains(physical)) {
                ids.add(logical);
            }
        });
        return ids;
    }
}
