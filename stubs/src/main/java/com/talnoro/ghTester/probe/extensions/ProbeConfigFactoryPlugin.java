/*
 * Stand-in for the host's registration of a probe config factory for a probe. Plug-ins register
 * these on EXTENSION_POINT_ID.
 */
package com.talnoro.ghTester.probe.extensions;

import com.talnoro.ghTester.probe.model.ProbeConfigFactory;

public class ProbeConfigFactoryPlugin {

    public static final Class<ProbeConfigFactoryPlugin> EXTENSION_POINT_ID = ProbeConfigFactoryPlugin.class;

    private final String m_probeId;
    private final ProbeConfigFactory m_factory;

    public ProbeConfigFactoryPlugin(String probeId, ProbeConfigFactory factory) {
        m_probeId = probeId;
        m_factory = factory;
    }

    public String getProbeId() {
        return m_probeId;
    }

    public ProbeConfigFactory getFactory() {
        return m_factory;
    }
}
