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

    // Members added for 014's integration server: the current environment's id.
    private String m_environmentID;

    public String getEnvironmentID() {
        return m_environmentID;
    }

    public void setEnvironmentID(String environmentID) {
        m_environmentID = environmentID;
    }
}
