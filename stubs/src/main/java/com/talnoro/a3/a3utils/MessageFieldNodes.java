/*
 * Stand-in for the host's message field node helpers: finding a node by path and node tests.
 */
package com.talnoro.a3.a3utils;

public final class MessageFieldNodes {

    /** A test of a node. */
    public interface NodePredicate {

        boolean apply(MessageFieldNode node);
    }

    /** Whether a node is in a publisher's message. */
    public static final NodePredicate PUBLISHER = MessageFieldNode::isPublisher;

    private MessageFieldNodes() {
    }

    /** The node at the path of child names under node, or null. */
    public static MessageFieldNode getChildByName(MessageFieldNode node, String... path) {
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
