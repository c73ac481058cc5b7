/*
 * Stand-in for the host's network model translator: the host name a resource connects to.
 */
package com.talnoro.ghTester.network.model;

import com.talnoro.ghTester.gui.EditableResource;

public interface EditableResourcePhysicalHostTranslator {

    String getHost(EditableResource editableResource);
}
