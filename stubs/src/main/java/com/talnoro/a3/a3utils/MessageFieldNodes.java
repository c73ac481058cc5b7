/*
 * Stand-in for the host's message field node tests.
 */
package com.talnoro.a3.a3utils;

import java.util.function.Predicate;

public final class MessageFieldNodes {

    /** Whether a node is in a publisher's message. */
    public static final Predicate<MessageFieldNode> PUBLISHER = MessageFieldNode::isPublisher;

    private MessageFieldNodes() {
    }
}
