/*
 * Stand-in for the host's documentation tab of a resource viewer: a text area.
 */
package com.talnoro.ghTester.gui.resourceviewer;

public final class DocumentationPanel {

    public static final String TAB_NAME = "Documentation";

    private DocumentationPanel() {
    }
}
