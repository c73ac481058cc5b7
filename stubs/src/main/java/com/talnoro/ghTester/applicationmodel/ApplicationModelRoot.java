/*
 * Stand-in for the host's application model roots (logical and physical views).
 */
package com.talnoro.ghTester.applicationmodel;

public enum ApplicationModelRoot {
    LOGICAL, PHYSICAL
}
