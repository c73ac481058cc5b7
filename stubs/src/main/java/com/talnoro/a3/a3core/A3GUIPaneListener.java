/*
 * Stand-in for the host's listener to a pane's changes.
 */
package com.talnoro.a3.a3core;

public interface A3GUIPaneListener {

    void onA3GUIPanelEvent(A3GUIPaneEvent event);
}
