/*
 * Stand-in for the host's bootstrap of the application-server client: the factory reaches the
 * application servers of AppServers (in this JVM).
 */
package com.talnoro.ghTester.jdbc;

public final class DataSourceBootstrap {

    private DataSourceBootstrap() {
    }

    public static DataSourceFactory getFactory() {
        return AppServers.FACTORY;
    }
}
