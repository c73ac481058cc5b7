/*
 * Stand-in for the host's application model extension: an item type and the root it belongs under.
 */
package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;

public class ApplicationModelPlugin {

    public static final Class<ApplicationModelPlugin> EXTENSION_POINT_ID = ApplicationModelPlugin.class;

    private final String type;
    private final ApplicationModelRoot root;

    public ApplicationModelPlugin(String type, ApplicationModelRoot root) {
        this.type = type;
        this.root = root;
    }

    public String getType() {
        return type;
    }

    public ApplicationModelRoot getRoot() {
        return root;
    }
}
