/*
 * Stand-in for the host's network model extension: the host translator of a resource type.
 */
package com.talnoro.ghTester.network.extensions;

import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class NetworkModelPlugin {

    public static final Class<NetworkModelPlugin> EXTENSION_POINT_ID = NetworkModelPlugin.class;

    private final String type;
    private final EditableResourcePhysicalHostTranslator translator;

    public NetworkModelPlugin(String type, EditableResourcePhysicalHostTranslator translator) {
        this.type = type;
        this.translator = translator;
    }

    public String getType() {
        return type;
    }

    public EditableResourcePhysicalHostTranslator getTranslator() {
        return translator;
    }
}
