/*
 * Stand-in for the host's page (tab) of a resource viewer.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import java.awt.Component;

public interface PageProvider {

    String getTabName();

    Component getComponent();

    /** Writes what the page edits into the resource. */
    void applyChanges();
}
