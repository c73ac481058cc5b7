/*
 * Stand-in for the agent's generic object-tree node: a named container of child nodes, or a
 * leaf holding a value; the meta type names the kind of value ("String", "Integer", "Message").
 */
package com.ibm.rational.rit.javaagent.linkage.shared.node;

import java.util.List;

public interface Node {

    String getName();

    String getMetaType();

    /** The value of a leaf; null for a container. */
    Object getLeafValue();

    /** The children of a container; empty for a leaf. */
    List<Node> getChildren();
}
