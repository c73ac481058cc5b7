package com.ibm.rational.rit.spi.common.tree;

/**
 * Creates the nodes of the tree that a formatter expands into.
 */
public class NodeFactory {

	public ContainerNode createContainer( String name ){
		return new ContainerNode( name );
	}

	public Node createLeaf( String name, String value ){
		return new Node( name, value );
	}
}
