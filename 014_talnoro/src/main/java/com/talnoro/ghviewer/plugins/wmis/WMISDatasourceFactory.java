/*
 * Entry point for the WMIS plugin: it creates the datasource, its configuration panel and its
 * browser branch, and supplies the datasource's name and table prefix.
 */
package com.talnoro.ghviewer.plugins.wmis;

import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasource;
import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.IDatasourceFactory;

public class WMISDatasourceFactory implements IDatasourceFactory
{
    public static final String DATASOURCE_NAME = "WMISDatasource";
    /**
     * The browser branch's table, wmis_service_mrv, starts with this prefix.
     */
    private static final String TABLE_PREFIX = "wmis_";
    
    public IDatasource createDatasource()
    throws ConfigException
    {
    	try
    	{
    		// A missing library class shows up as NoClassDefFoundError when the datasource class
    		// is first loaded. It is converted to a ConfigException that includes the error
    		// message.
    		return new WMISDatasource();
    	}
    	catch(NoClassDefFoundError e)
    	{
    		// we've probably not got the necessary libraries
    		throw new ConfigException(String.format("A required library " +
    				"wasn't available (%s).  Make sure all required libraries are installed in the agent.", e.getMessage()));
    	}
    }
    
    public IDatasourceConfigPanel createConfigPanel()
    throws ConfigException
    {
        return new WMISDatasourceConfigPanel();
    }
    
    public IDatasourceBrowserBranch createBrowserBranch()
    {
    	return new WMISDatasourceBrowserBranch();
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
