/*
 * Stand-in for the host's maker of the synchronisation source of a resource.
 */
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.gui.EditableResource;

public interface SyncSourceFactory {

    SyncSource createSource(EditableResource resource);
}
