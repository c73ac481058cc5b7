/*
 * Stand-in for the host's workspace window (only passed through).
 */
package com.talnoro.ghTester.gui.workspace;

public class GHTesterWorkspace {
}
