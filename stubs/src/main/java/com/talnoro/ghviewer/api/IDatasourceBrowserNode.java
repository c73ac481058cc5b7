/*
 * Stand-in for the host viewer's browser tree node.
 */
package com.talnoro.ghviewer.api;

public interface IDatasourceBrowserNode {

    void setTitle(String title);

    /** Shows the node as failed, with the reason. */
    void setAsError(String message);
}
