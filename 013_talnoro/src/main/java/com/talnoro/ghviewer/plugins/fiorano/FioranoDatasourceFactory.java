/*
 * Creates the Fiorano plugin's browser branch, config panel and datasource, making a new instance
 * on every call, and reports the datasource name and table prefix.
 */
package com.talnoro.ghviewer.plugins.fiorano;

import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasource;
import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.IDatasourceFactory;

public class FioranoDatasourceFactory implements IDatasourceFactory
{
    /**
     * Holds the same value as the config panel's node name and as the root name
     * FioranoProbeConfigFactory gives new configs.
     */
    public static final String DATASOURCE_NAME        = "FioranoDatasource";
    private static final String TABLE_PREFIX           = "fiorano";

    public IDatasourceBrowserBranch createBrowserBranch()
    {
        return new FioranoDatasourceBrowserBranch();
    }

    public IDatasourceConfigPanel createConfigPanel() throws ConfigException
    {
        return new FioranoDatasourceConfigPanel();
    }

    public IDatasource createDatasource() throws ConfigException
    {
        return new FioranoDatasource();
    }

    public String getDatasourceName()
    {
        return DATASOURCE_NAME;
    }

    public String getTablePrefix()
    {
        return TABLE_PREFIX;
    }
}
