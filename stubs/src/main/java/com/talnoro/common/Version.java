/*
 * Stand-in for the host's version constants.
 */
package com.talnoro.common;

public final class Version {

    public static final String RELEASE_VERSION_STRING = "1.0.0";

    private Version() {
    }
}
