/*
 * Stand-in for the agent's object-tree helpers.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.node;

import java.util.List;

public final class Nodes {

    private Nodes() {
    }

    /** The first child of node called name, or null. */
    public static Node getFirstChild(Node node, String name) {
        for (Node child : node.getChildren()) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /** Adds a copy of each node (and everything under it) to builder. */
    public static void addCopies(NodeBuilder builder, List<Node> nodes) {
        for (Node node : nodes) {
            if (node.getLeafValue() == null && !node.getChildren().isEmpty()) {
                addCopies(builder.addContainer(node.getName(), node.getMetaType()), node.getChildren());
            } else {
                builder.addLeaf(node.getName(), node.getMetaType(), node.getLeafValue());
            }
        }
    }
}
