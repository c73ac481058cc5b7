/*
 * Stand-in for the host's synchronisation helpers: the id of an item found at a path of a source
 * (the same on every synchronisation, so a later one finds the item again).
 */
package com.talnoro.ghTester.synchronisation.model;

public final class SyncUtils {

    private SyncUtils() {
    }

    public static String generateUniqueID(String syncSourceID, String path, String type) {
        return type + ":" + syncSourceID + "/" + path;
    }
}
