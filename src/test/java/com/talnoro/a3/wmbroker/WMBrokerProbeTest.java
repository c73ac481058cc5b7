/*
 * Builds a broker transport resource from a transport config, derives probe properties from it,
 * and checks which connection settings the probe config factory copies into a "BrokerDatasource"
 * config. The URL and client group carry over, client_id, which was never set, comes back as an
 * empty string, and the username is not copied at all.
 */
package com.talnoro.a3.wmbroker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.probe.model.ProbePropertySource;
import com.talnoro.ghviewer.plugins.wmbroker.BrokerProbeConfigFactory;

import org.junit.jupiter.api.Test;

class WMBrokerProbeTest {

    @Test
    void probeConfigTakesTheResourceConnectionSettings() {
        Config state = new SimpleXMLConfig("transport");
        state.set("url", "localhost:6849");
        state.set("broker", "main");
        state.set("client_group", "probes");
        state.set("basic_auth_username", "ann");
        EditableResource resource = new WMBrokerTransportEditableResourceTemplate(null, new WMBrokerTransportTemplate()).create(null);
        ((TransportDefinition) resource).setTransportState(state);
        ProbePropertySource source = new WMBrokerProbePropertySourceFactory().createProbePropertySource(resource);
        // Eight properties are expected although the state sets only four keys, so the source
        // reports more than the values given here. The cast assumes getProperties returns a
        // Collection.
        assertEquals(8, ((java.util.Collection<String>) source.getProperties()).size());

        BrokerProbeConfigFactory factory = new BrokerProbeConfigFactory();
        // The config is created first and then filled from the source, so decorateConfigFromSource
        // needs an existing config to write into.
        Config probe = factory.createConfigFromSource();
        factory.decorateConfigFromSource(probe, source);
        assertEquals("BrokerDatasource", probe.getName());
        assertEquals("localhost:6849", probe.getString("url"));
        assertEquals("probes", probe.getString("client_group"));
        assertEquals("", probe.getString("client_id"));
        // The username from the transport state must not reach the probe config.
        assertEquals(null, probe.getString("basic_auth_username"));
    }
}
