/*
 * Stand-in for the host's environment registry of a project: the current environment.
 */
package com.talnoro.ghTester.environment.model;

public class EnvironmentRegistry {

    private Environment m_environment = new Environment();

    public Environment getEnvironment() {
        return m_environment;
    }

    public void setEnvironment(Environment environment) {
        m_environment = environment;
    }
}
