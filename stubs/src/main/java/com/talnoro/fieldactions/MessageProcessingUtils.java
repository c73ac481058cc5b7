/*
 * Stand-in for the host's message processing helpers: a node found by a path of field names
 * ("/a/b"), from the node's children down.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

public final class MessageProcessingUtils {

    private MessageProcessingUtils() {
    }

    /** The node at path below node, or null. */
    public static Object getNodeFromPath(String path, MessageFieldNode node) {
        MessageFieldNode current = node;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            MessageFieldNode next = null;
            for (MessageFieldNode child : current.getChildren()) {
                if (name.equals(child.getName())) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            current = next;
        }
        return current;
    }
}
