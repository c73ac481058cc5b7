/*
 * Stand-in for the host's data source of an application server: its name, JNDI name and whether
 * its connections go through the stub JDBC driver; stubbing is switched through a connection.
 */
package com.talnoro.ghTester.jdbc;

import java.awt.Component;

import com.talnoro.ghTester.project.core.Project;

public class DataSource {

    public enum Status {
        REAL("Real driver", "Connections go to the data source's own JDBC driver"),
        STUBBED("Stub driver", "Connections go to the stub JDBC driver");

        private final String m_text;
        private final String m_tip;

        Status(String text, String tip) {
            m_text = text;
            m_tip = tip;
        }

        public String getToolTip() {
            return m_tip;
        }

        @Override
        public String toString() {
            return m_text;
        }
    }

    /** Switches a data source to the stub driver. */
    public interface Enabler {
        void enableDatabaseStubbing() throws Exception;
    }

    private final String m_name;
    private final String m_jndiName;
    private volatile Status m_status = Status.REAL;

    DataSource(String name, String jndiName) {
        m_name = name;
        m_jndiName = jndiName;
    }

    public String getName() {
        return m_name;
    }

    public String getJNDIName() {
        return m_jndiName;
    }

    public Status getStatus() {
        return m_status;
    }

    public boolean canEnableStubbing() {
        return m_status == Status.REAL;
    }

    public boolean canDisableStubbing() {
        return m_status == Status.STUBBED;
    }

    /** The switch to the stub driver over the connection helper (the host asks nothing more here). */
    public Enabler gatherDatabaseStubConfiguration(Component parent, Project project, Object helper) {
        return () -> {
            AppServers.Session.server(helper);
            m_status = Status.STUBBED;
        };
    }

    public void disableDatabaseStubbing(Object helper) {
        AppServers.Session.server(helper);
        m_status = Status.REAL;
    }
}
