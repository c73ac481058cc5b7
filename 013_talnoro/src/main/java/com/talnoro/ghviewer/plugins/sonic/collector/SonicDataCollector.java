/*
 * The constructor, start and stop have empty bodies. Building one with a datasource and Config and
 * starting it has no effect.
 */
package com.talnoro.ghviewer.plugins.sonic.collector;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.plugins.sonic.SonicDatasource;

public class SonicDataCollector
{
	public
	SonicDataCollector( SonicDatasource p_datasource, Config p_config )
		throws ConfigException, SonicCollectorException
		{};

	public
	void			start()
		{};

	public
	void			stop()
		{};
}
