/*
 * Stand-in for the host's editable project resource: its type.
 */
package com.talnoro.ghTester.gui;

public interface EditableResource {

    String getType();
}
