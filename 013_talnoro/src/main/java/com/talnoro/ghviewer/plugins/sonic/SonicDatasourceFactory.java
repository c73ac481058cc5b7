/*
 * Supplies the Sonic plugin's parts through IDatasourceFactory. Each call to createBrowserBranch,
 * createConfigPanel or createDatasource builds a new instance, so the returned objects share no
 * state through this factory. getDatasourceName returns the fixed key "sonicDatasource", and
 * getTablePrefix returns "sonic_". Both values are constants, the same for every factory instance.
 */
package com.talnoro.ghviewer.plugins.sonic;

import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasource;
import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.IDatasourceFactory;

/**
 * Provides a factory for creating a <code>SonicDatasource</code>.
 */
public class SonicDatasourceFactory
implements IDatasourceFactory
{
	public final static String DATASOURCE_NAME = "sonicDatasource";//$NON-NLS-1$

	private final static String TABLE_PREFIX = "sonic_";//$NON-NLS-1$

	/*
	 * @see com.talnoro.ghviewer.api.IDatasourceFactory#createBrowserBranch()
	 */
	@Override
	public IDatasourceBrowserBranch createBrowserBranch() {

		return new SonicDatasourceBrowserBranch();
	}

	/*
	 * @see com.talnoro.ghviewer.api.IDatasourceFactory#createConfigPanel()
	 */
	@Override
	public IDatasourceConfigPanel createConfigPanel()
	throws ConfigException {

		return new SonicDatasourceConfigPanel();
	}

	/*
	 * @see com.talnoro.ghviewer.api.IDatasourceFactory#createDatasource()
	 */
	@Override
	public IDatasource createDatasource() throws ConfigException {

		return new SonicDatasource();
	}

	/*
	 * @see com.talnoro.ghviewer.api.IDatasourceFactory#getDatasourceName()
	 */
	@Override
	public String getDatasourceName() {

		return DATASOURCE_NAME;
	}

	/*
	 * @see com.talnoro.ghviewer.api.IDatasourceFactory#getTablePrefix()
	 */
	@Override
	public String getTablePrefix() {

		return TABLE_PREFIX;
	}
}
