/*
 * Stand-in for the host's database connection pool: connections to the JDBC URL it was made with
 * (none without one); a released connection is closed.
 */
package com.talnoro.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbConnectionPool {

    private final String m_url;

    public DbConnectionPool() {
        this(null);
    }

    public DbConnectionPool(String url) {
        m_url = url;
    }

    public Connection getConnection() throws SQLException {
        if (m_url == null) {
            throw new SQLException("No database is configured for this pool");
        }
        return DriverManager.getConnection(m_url);
    }

    public void releaseConnection(Connection connection) {
        try {
            connection.close();
        } catch (SQLException e) {
            // already closed
        }
    }
}
