/*
 * Stand-in for the host's licensed application features: none is licensed here.
 */
package com.talnoro.licence;

public final class ApplicationFeatures {

    private ApplicationFeatures() {
    }

    /** Java code coverage is a licensed feature: refused. */
    public static boolean isJavaCodeCoverageAvailable() {
        return false;
    }
}
