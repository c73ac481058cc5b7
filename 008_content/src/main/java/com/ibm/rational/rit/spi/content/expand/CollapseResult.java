/*
 * Collects the nodes that failed during a collapse, in insertion order.
 */
package com.ibm.rational.rit.spi.content.expand;

import com.ibm.rational.rit.spi.common.tree.Node;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class CollapseResult {

	private final List<Node> failedNodes;
	
	public CollapseResult(){
		this( Collections.emptyList() );
	}
	
	/**
	 * Copies the argument, and any duplicates in it are kept.
	 */
	public CollapseResult( Collection<Node> failedNodes ){
		this.failedNodes = new LinkedList<>( failedNodes );
	}
	
	public void addFailedNode( Node node ){
		// Skips null and any node already present by equals, so each added node appears once.
		if( node != null && ! failedNodes.contains( node ) ){
			failedNodes.add( node );
		}
	}
	
	public void addFailedNodes( Collection<Node> nodes ){
		if( nodes != null ){
			for( Node node : nodes ){
				addFailedNode( node );
			}
		}
	}
	
	public List<Node> getFailedNodes(){
		// A read-only view that still shows later additions.
		return Collections.unmodifiableList( failedNodes );
	}
}
