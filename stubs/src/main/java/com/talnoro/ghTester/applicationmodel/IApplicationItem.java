/*
 * Stand-in for the host's application model item (a transport, an operation ...): its id, name and type.
 */
package com.talnoro.ghTester.applicationmodel;

public interface IApplicationItem {

    String getName();

    String getType();

    /** The item's id (its name unless the model gives it one). */
    default String getID() {
        return getName();
    }
}
