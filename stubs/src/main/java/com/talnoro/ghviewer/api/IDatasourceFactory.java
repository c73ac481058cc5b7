/*
 * Stand-in for the host viewer's datasource plug-in: makes the browser branch, settings panel and
 * datasource of one kind.
 */
package com.talnoro.ghviewer.api;

import com.talnoro.config.ConfigException;

public interface IDatasourceFactory {

    IDatasourceBrowserBranch createBrowserBranch();

    IDatasourceConfigPanel createConfigPanel() throws ConfigException;

    IDatasource createDatasource() throws ConfigException;

    String getDatasourceName();

    String getTablePrefix();
}
