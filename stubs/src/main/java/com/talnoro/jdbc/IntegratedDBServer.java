/*
 * Stand-in for the host's integrated results database server. The agent only makes sure the one
 * instance exists; no database is run here.
 */
package com.talnoro.jdbc;

public final class IntegratedDBServer {

    private static final IntegratedDBServer INSTANCE = new IntegratedDBServer();

    private IntegratedDBServer() {
    }

    public static IntegratedDBServer getUniqueInstance() {
        return INSTANCE;
    }
}
