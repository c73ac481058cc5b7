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
}
