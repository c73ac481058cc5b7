/*
 * Stand-in for the host's viewer (editor) of a resource: its pages.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import java.util.List;

public interface ResourceViewer<T> {

    T getResource();

    List<PageProvider> getPages();
}
