/*
 * Opens a reader on a named source file of a package by checking, under each subdirectory of a
 * root directory, the path code/source/<packageName>/<fileName>. It remembers the directory where
 * a package's file was found, so later lookups for that package try it before scanning again. It
 * returns null when no match exists, and it stores the tab width only to hand it back.
 */
package com.talnoro.wm.wmis.ccov;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class ISPackageSourceLocator {

    private final File isPackagesDirectory;
    private final String encoding;
    private final int tabWidth;
    /**
     * Maps a package name to the source directory of its last successful scan; it is written only
     * on a scan hit and never cleared.
     */
    private final Map<String, File> packageLocations = new HashMap<>();

    public ISPackageSourceLocator(File isPackagesDirectory, String encoding, int tabWidth) {
        this.isPackagesDirectory = isPackagesDirectory;
        this.encoding = encoding;
        this.tabWidth = tabWidth;
    }

    public Reader getSourceFile(final String packageName, final String fileName) throws IOException {
        // Try the source directory remembered from an earlier lookup first
        File candidateISPackageLocation = packageLocations.get(packageName);

        // If the remembered directory lacks this file, the code falls through to a full scan
        // rather than giving up.
        if (candidateISPackageLocation != null) {
            File file = new File(candidateISPackageLocation, fileName);
            if (file.exists()) {
                return new InputStreamReader(new FileInputStream(file), encoding);
            }
        }

        File[] packages = isPackagesDirectory.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        // listFiles returns null when the root is not a readable directory.
        if (packages == null) {
            return null;
        }

        // The order of listFiles is unspecified, so when several package directories hold the same
        // path, which one is chosen depends on the platform.
        for (File packageDir : packages) {
            File dir = new File(packageDir, "code/source/" + packageName);
            File file = new File(dir, fileName);
            if (file.exists()) {
                packageLocations.put(packageName, dir);

                return new InputStreamReader(new FileInputStream(file), encoding);
            }
        }

        return null;
    }

    public int getTabWidth() {
        return tabWidth;
    }

}
