/*
 * Stand-in for the host's synchronisation cancelled by the user.
 */
package com.talnoro.ghTester.synchronisation.model.exceptions;

public class SyncCancelledException extends SyncException {

    public SyncCancelledException() {
        super(null, "Synchronisation cancelled");
    }
}
