/*
 * Stand-in for the host's client of an application server's data sources: connect to the server's
 * administration (SOAP connector) port, list its data sources, disconnect.
 */
package com.talnoro.ghTester.jdbc;

import java.util.Collection;
import java.util.Map;

public interface DataSourceFactory {

    /** props: USER, PASSWORD, TRUST_STORE, KEY_STORE (and their passwords), each optional. */
    Object connect(String host, int port, Map<String, String> props) throws Exception;

    void disconnect(Object helper) throws Exception;

    Collection<DataSource> getDataSources(Object helper) throws Exception;
}
