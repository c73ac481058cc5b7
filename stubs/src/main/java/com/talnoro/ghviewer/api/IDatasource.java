/*
 * Stand-in for the host viewer's datasource: prepared from its Config, it defines its schema and
 * is started and stopped.
 */
package com.talnoro.ghviewer.api;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;

public interface IDatasource {

    void prepareDatasource(Config config) throws ConfigException;

    IDatasourceSchema createSchema() throws ConfigException;

    void startupDatasource() throws DatasourceException;

    void shutdownDatasource() throws DatasourceException;
}
