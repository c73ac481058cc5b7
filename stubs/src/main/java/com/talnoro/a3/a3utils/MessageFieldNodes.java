/*
 * Stand-in for the host's message tree helpers.
 */
package com.talnoro.a3.a3utils;

public final class MessageFieldNodes {

    private MessageFieldNodes() {
    }

    /** The node at the path of child names under node, or null. */
    public static MessageFieldNode getChildByName(MessageFieldNode node, String[] path) {
        MessageFieldNode current = node;
        for (String name : path) {
            MessageFieldNode next = null;
            for (MessageFieldNode child : current == null ? java.util.Collections.<MessageFieldNode>emptyList() : current.getChildren()) {
                if (name.equals(child.getName())) {
                    next = child;
                    break;
                }
            }
            current = next;
        }
        return current;
    }
}
