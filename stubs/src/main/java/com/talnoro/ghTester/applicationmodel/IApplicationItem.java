/*
 * Stand-in for the host's application model item: its id.
 */
package com.talnoro.ghTester.applicationmodel;

public interface IApplicationItem {

    String getID();

    /** The item's name (its id unless the model names it). */
    default String getName() {
        return getID();
    }
}
