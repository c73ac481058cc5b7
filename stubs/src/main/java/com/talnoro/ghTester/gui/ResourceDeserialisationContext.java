/*
 * Stand-in for the host's context of a resource being read from a project file (only passed on).
 */
package com.talnoro.ghTester.gui;

public class ResourceDeserialisationContext {
}
