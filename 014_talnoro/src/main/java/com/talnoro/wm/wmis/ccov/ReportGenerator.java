/*
 * Keeps an execution data file, a root packages directory and a list of package names given at
 * construction; create returns null.
 */
package com.talnoro.wm.wmis.ccov;

import java.io.File;
import java.io.IOException;

public class ReportGenerator {

    @SuppressWarnings("unused")
    private final File executionDataFile;
    @SuppressWarnings("unused")
    private final File isPackagesDirectory;
    @SuppressWarnings("unused")
    private final String[] packageList;


    public ReportGenerator(File excutionDataFile, File packagesDirectory, String[] packages) {
        executionDataFile = excutionDataFile;
        isPackagesDirectory = packagesDirectory;
        packageList = packages;
    }

    public File create() throws IOException {
        return null;
    }

}
