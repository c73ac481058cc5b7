/*
 * Stand-in for the host's application model registration: a resource type and the model root it
 * belongs under. Plug-ins register these on EXTENSION_POINT_ID.
 */
package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;

public class ApplicationModelPlugin {

    public static final Class<ApplicationModelPlugin> EXTENSION_POINT_ID = ApplicationModelPlugin.class;

    private final String m_type;
    private final ApplicationModelRoot m_root;

    public ApplicationModelPlugin(String type, ApplicationModelRoot root) {
        m_type = type;
        m_root = root;
    }

    public String getType() {
        return m_type;
    }

    public ApplicationModelRoot getRoot() {
        return m_root;
    }
}
