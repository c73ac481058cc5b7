/*
 * Stand-in for the host's message field node tests.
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
}
