/*
 * Stand-in for the host's network model registration: a resource type and its host translator.
 * Plug-ins register these on EXTENSION_POINT_ID.
 */
package com.talnoro.ghTester.network.extensions;

import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class NetworkModelPlugin {

    public static final Class<NetworkModelPlugin> EXTENSION_POINT_ID = NetworkModelPlugin.class;

    private final String m_type;
    private final EditableResourcePhysicalHostTranslator m_translator;

    public NetworkModelPlugin(String type, EditableResourcePhysicalHostTranslator translator) {
        m_type = type;
        m_translator = translator;
    }

    public String getType() {
        return m_type;
    }

    public EditableResourcePhysicalHostTranslator getTranslator() {
        return m_translator;
    }
}
