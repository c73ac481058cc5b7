/*
 * Stand-in for the host's editor launcher: opens the editor of a named resource.
 */
package com.talnoro.utils;

public interface EditorLauncher {

    void launch(String resourceId);
}
