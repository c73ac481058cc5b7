/*
 * Builds a datasource config from probe properties. createConfigFromSource makes an empty config
 * named after the WMIS datasource. decorateConfigFromSource then copies the connection settings
 * into the keys that WMISDatasource.prepareDatasource reads.
 */
package com.talnoro.ghviewer.plugins.wmis;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.probe.model.ProbeConfigFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class WMISProbeConfigFactory
implements ProbeConfigFactory
{

	public Config createConfigFromSource()
	{
		Config config = new SimpleXMLConfig(WMISDatasourceFactory.DATASOURCE_NAME);
		return config;
	}
	
	public void decorateConfigFromSource(Config config, ProbePropertySource propertySource)
	{
		// Copied without checks, even when the property is absent.
		config.set("url", propertySource.getPropertyValue("url"));
		config.set("userid", propertySource.getPropertyValue("userid"));
		config.set("password", propertySource.getPropertyValue("password"));
		
		// The three proxy keys are copied only when proxyHost is non-empty; WMISDatasource applies
		// a proxy only when all three are present.
		if(propertySource.getPropertyValue("proxyHost") != null &&
		   propertySource.getPropertyValue("proxyHost").length() > 0)
		{
			config.set("proxyHost", propertySource.getPropertyValue("proxyHost"));
			config.set("proxyUserid", propertySource.getPropertyValue("proxyUserid"));
			config.set("proxyPassword", propertySource.getPropertyValue("proxyPassword"));
		}
		
		config.set("fixedUri", propertySource.getPropertyValue("fixedUri"));
		// Stored as the property text; WMISDatasource reads it as a boolean that defaults to true.
		config.set("allowRedir", propertySource.getPropertyValue("allowRedir"));
		
		config.set("retryServer", propertySource.getPropertyValue("retryServer"));
	}
}
