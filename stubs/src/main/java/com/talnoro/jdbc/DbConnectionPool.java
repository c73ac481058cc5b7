/*
 * Stand-in for the host's database connection pool (passed to browser branches): connections to one JDBC URL.
 */
package com.talnoro.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbConnectionPool {

    private String m_url;

    public DbConnectionPool() {
    }

    public DbConnectionPool(String jdbcUrl) {
        m_url = jdbcUrl;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(m_url);
    }

    /** Closes the connection; a failure to close is ignored. */
    public void releaseConnection(Connection connection) {
        try {
            connection.close();
        } catch (SQLException e) {
            // already closed
        }
    }
}
