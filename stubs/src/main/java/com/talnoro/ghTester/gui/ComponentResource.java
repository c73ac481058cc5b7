/*
 * Stand-in for the host's mark of a resource that is a logical component of a system.
 */
package com.talnoro.ghTester.gui;

public interface ComponentResource {
}
