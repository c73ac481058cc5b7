/*
 * Stand-in for the host's registration of a probe for a resource type. Plug-ins register these on
 * EXTENSION_POINT_ID.
 */
package com.talnoro.ghTester.probe.extensions;

public class ProbeForEditableResourcePlugin {

    public static final Class<ProbeForEditableResourcePlugin> EXTENSION_POINT_ID = ProbeForEditableResourcePlugin.class;

    private final String m_probeId;
    private final String m_type;

    public ProbeForEditableResourcePlugin(String probeId, String type) {
        m_probeId = probeId;
        m_type = type;
    }
}
