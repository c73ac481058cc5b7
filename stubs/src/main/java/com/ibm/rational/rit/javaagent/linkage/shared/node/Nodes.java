/*
 * Stand-in for the agent's object-tree helpers.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.node;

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
}
