/*
 * Stand-in for the host's database connection pool settings: driver, URL, user, password, schema,
 * maximum connections (as text) and the pool's name.
 */
package com.talnoro.jdbc;

public class DbConnectionPoolParameters {

    private final String m_driverClass;
    private final String m_url;
    private final String m_user;
    private final String m_password;
    private final String m_schema;
    private final String m_maxConnections;
    private String m_poolName;

    public DbConnectionPoolParameters(String driverClass, String url, String user, String password, String schema,
            String maxConnections) {
        m_driverClass = driverClass;
        m_url = url;
        m_user = user;
        m_password = password;
        m_schema = schema;
        m_maxConnections = maxConnections;
    }

    public String getDriverClass() {
        return m_driverClass;
    }

    public String getUrl() {
        return m_url;
    }

    public String getUser() {
        return m_user;
    }

    public String getPassword() {
        return m_password;
    }

    public String getSchema() {
        return m_schema;
    }

    public String getMaxConnections() {
        return m_maxConnections;
    }

    public String getPoolName() {
        return m_poolName;
    }

    public void setPoolName(String poolName) {
        m_poolName = poolName;
    }

    // Member added for 014's integration server: the older name of getUrl.
    public String getURL() {
        return m_url;
    }
}
