/*
 * Stand-in for the host's database connection pool (type only: passed to browser branches).
 */
package com.talnoro.jdbc;

public class DbConnectionPool {
}
