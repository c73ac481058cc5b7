/*
 * Stand-in for the host's application model roots (logical and physical views).
 */
package com.talnoro.ghTester.applicationmodel;

public enum ApplicationModelRoot {
    LOGICAL, PHYSICAL;

    // Member added for 014's integration server: the root's item id.
    public String getRootID() {
        return name().toLowerCase();
    }
}
