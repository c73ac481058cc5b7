/*
 * A container gives Node a null value, so its content lives only in its children.
 */
package com.ibm.rational.rit.spi.common.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node that holds child nodes in order.
 */
public class ContainerNode extends Node {

	private final List<Node> children = new ArrayList<>();

	public ContainerNode( String name ){
		super( name, null );
	}

	public void addChild( Node child ){
		children.add( child );
	}

	public List<Node> getChildren(){
		// A read-only view that shows later additions. Only addChild can change the list.
		return Collections.unmodifiableList( children );
	}
}
