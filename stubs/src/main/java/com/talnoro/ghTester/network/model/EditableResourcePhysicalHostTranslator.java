/*
 * Stand-in for the host's network model: the host that a resource runs on or talks to.
 */
package com.talnoro.ghTester.network.model;

import com.talnoro.ghTester.gui.EditableResource;

public interface EditableResourcePhysicalHostTranslator {

    /** The host name, or null when the resource names none. */
    String getHost(EditableResource resource);
}
