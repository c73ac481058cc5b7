/*
 * Builds broker datasource config from probe properties. createConfigFromSource makes an empty
 * config named after the datasource, and decorateConfigFromSource then copies eight connection
 * properties into a config such as that one.
 */
package com.talnoro.ghviewer.plugins.wmbroker;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.probe.model.ProbeConfigFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class BrokerProbeConfigFactory implements ProbeConfigFactory {

    @Override
    public Config createConfigFromSource() {
        final Config config = new SimpleXMLConfig(BrokerDatasourceFactory.DATASOURCE_NAME);
        return config;
    }
    
    @Override
    public void decorateConfigFromSource(Config config, ProbePropertySource propertySource) {
        // Each property is stored under its own name as returned by the property source, with no
        // checks or conversion.
        config.set("url", propertySource.getPropertyValue("url"));
        config.set("broker", propertySource.getPropertyValue("broker"));
        config.set("client_id", propertySource.getPropertyValue("client_id"));
        config.set("client_group", propertySource.getPropertyValue("client_group"));
        config.set("app_name", propertySource.getPropertyValue("app_name"));
        config.set("access_label_hint", propertySource.getPropertyValue("access_label_hint"));
        config.set("automatic_reconnect", propertySource.getPropertyValue("automatic_reconnect"));
        config.set("share_connection", propertySource.getPropertyValue("share_connection"));
    }

}
