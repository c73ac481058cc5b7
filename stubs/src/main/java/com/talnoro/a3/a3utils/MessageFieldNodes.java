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

    /** As getChildByName: the node at the path of child names under node, or null. */
    public static MessageFieldNode getNodeAtPath(MessageFieldNode node, String... path) {
        return getChildByName(node, path);
    }

    // Members added for 014's integration server: nodes built in code (a field of a
    // message type holds an empty message).

    public static MessageFieldNode create() {
        return create("", com.talnoro.type.NativeTypes.STRING.getInstance());
    }

    public static MessageFieldNode create(String name, com.talnoro.type.Type type) {
        com.talnoro.a3.a3core.DefaultMessage message = new com.talnoro.a3.a3core.DefaultMessage();
        int id = type.getNativeType().getType();
        Object value = id == com.talnoro.type.NativeTypes.MESSAGE.getType() ? new com.talnoro.a3.a3core.DefaultMessage() : null;
        com.talnoro.a3.a3core.MessageField field = new com.talnoro.a3.a3core.MessageField(name, value, id);
        message.add(field);
        return new MessageFieldNode(message, field, true);
    }
}
