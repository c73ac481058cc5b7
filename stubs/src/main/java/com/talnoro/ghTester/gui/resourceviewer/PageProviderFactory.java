/*
 * Stand-in for the host's maker of a page for each resource viewer.
 */
package com.talnoro.ghTester.gui.resourceviewer;

public interface PageProviderFactory {

    String getTabName();

    PageProvider newInstance(AbstractResourceViewer<?> viewer);
}
