/*
 * Stand-in for the host viewer's browser tree node.
 */
package com.talnoro.ghviewer.api;

public interface IDatasourceBrowserNode {

    void setTitle(String title);

    /** Adds a child node (title, sub-source id, description, icon). */
    IDatasourceBrowserNode addNode(String title, String ssid, String description, Object icon);

    /** Narrows the node's view to the rows where the counter compares so with the value. */
    void addContext(String counterId, String operator, String value, boolean visible);

    /** Shows the node as failed with the message. */
    void setAsError(String message);
}
