/*
 * Hands out the broker datasource, its config panel and its browser branch, and names them. Each
 * create call returns a new instance, so the factory keeps no state for the objects it makes.
 */
package com.talnoro.ghviewer.plugins.wmbroker;

import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasource;
import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.IDatasourceFactory;

public class BrokerDatasourceFactory implements IDatasourceFactory {

    public static final String DATASOURCE_NAME = "BrokerDatasource";
    /**
     * The start of the table names that the browser branch queries, such as wmbroker_et_mrv.
     */
    private static final String TABLE_PREFIX = "wmbroker_"; //$NON-NLS-1$
    
    public BrokerDatasourceFactory() {
        // Nothing to do
        super();
    }

    public IDatasource createDatasource() throws ConfigException {
        return new BrokerDatasource();
    }

    public IDatasourceConfigPanel createConfigPanel() throws ConfigException {
        return new BrokerDatasourceConfigPanel();
    }

    public IDatasourceBrowserBranch createBrowserBranch() {
        return new BrokerDatasourceBrowserBranch();
    }

    public String getDatasourceName() {
        return DATASOURCE_NAME;
    }

    public String getTablePrefix() {
        return TABLE_PREFIX;
    }
}
