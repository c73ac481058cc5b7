/*
 * Creates an empty config whose root is named after the Fiorano datasource.
 * decorateConfigFromSource does nothing, so the property source adds nothing to that config.
 */
package com.talnoro.ghviewer.plugins.fiorano;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.probe.model.ProbeConfigFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class FioranoProbeConfigFactory implements ProbeConfigFactory
{
    @Override
    public Config createConfigFromSource()
    {
        Config config = new SimpleXMLConfig( FioranoDatasourceFactory.DATASOURCE_NAME ); 

        return config;
    }

    @Override
    public void decorateConfigFromSource( Config config, ProbePropertySource propertySource )
    {
    }


}
