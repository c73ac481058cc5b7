/*
 * Stand-in for the host's file helpers.
 */
package com.talnoro.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtilities {

    private FileUtilities() {
    }

    public static String readAllText(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    /** Deletes the folder and everything in it (nothing when it is not there). */
    public static void deleteDirectoryAndContents(File dir) throws IOException {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectoryAndContents(child);
            }
        }
        Files.deleteIfExists(dir.toPath());
    }
}
