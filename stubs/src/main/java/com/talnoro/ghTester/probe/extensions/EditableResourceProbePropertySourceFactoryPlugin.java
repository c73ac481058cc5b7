/*
 * Stand-in for the host's registration of a probe property source factory for a resource type.
 * Plug-ins register these on EXTENSION_POINT_ID.
 */
package com.talnoro.ghTester.probe.extensions;

import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory;

public class EditableResourceProbePropertySourceFactoryPlugin {

    public static final Class<EditableResourceProbePropertySourceFactoryPlugin> EXTENSION_POINT_ID = EditableResourceProbePropertySourceFactoryPlugin.class;

    private final String m_type;
    private final EditableResourceProbePropertySourceFactory m_factory;

    public EditableResourceProbePropertySourceFactoryPlugin(String type, EditableResourceProbePropertySourceFactory factory) {
        m_type = type;
        m_factory = factory;
    }
}
