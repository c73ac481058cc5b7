/*
 * Stand-in for the host viewer's branch of a datasource in its browser tree.
 */
package com.talnoro.ghviewer.api;

import com.talnoro.jdbc.DbConnectionPool;

public interface IDatasourceBrowserBranch {

    void defineBrowserBranch(IDatasourceBrowserNode branchNode, DbConnectionPool connectionPool, IDateFormatFactory dateFormatFactory);

    String[] getCounterGroupings(String ssid);
}
