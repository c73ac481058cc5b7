/*
 * Stand-in for the host's recordable item (an operation or an infrastructure component).
 */
package com.talnoro.ghTester.component.model;

public interface Recordable {

    String getID();

    MEPProperties getProperties();
}
