/*
 * Stand-in for the host's description of a resource shown in the project tree.
 */
package com.talnoro.ghTester.gui;

public interface EditableResourceDescriptor {

    String getDisplayDescription();
}
