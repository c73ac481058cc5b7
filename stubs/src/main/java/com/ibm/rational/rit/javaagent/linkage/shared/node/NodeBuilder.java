/*
 * Stand-in for the agent's object-tree builder: adds containers and leaves under one node.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.node;

public interface NodeBuilder {

    NodeBuilder addContainer(String name);

    NodeBuilder addContainer(String name, String metaType);

    /** A leaf whose meta type is the simple class name of the value. */
    void addLeaf(String name, Object value);

    void addLeaf(String name, String metaType, Object value);
}
