/*
 * Stand-in for the host's application model roots: where an item type is shown.
 */
package com.talnoro.ghTester.applicationmodel;

public enum ApplicationModelRoot { LOGICAL, PHYSICAL }
