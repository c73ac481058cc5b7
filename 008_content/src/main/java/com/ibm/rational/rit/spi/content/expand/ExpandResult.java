/*
 * Holds the tree root produced by expand; the constructor rejects null, so getRootNode never
 * returns null.
 */
package com.ibm.rational.rit.spi.content.expand;

import com.ibm.rational.rit.spi.common.tree.ContainerNode;

public final class ExpandResult {

	private final ContainerNode rootNode;
	
	public ExpandResult( ContainerNode rootNode ){
		if( rootNode == null ){
			throw new IllegalArgumentException( "rootNode must not be null" );
		}
		this.rootNode = rootNode;
	}
	
	public ContainerNode getRootNode(){
		return rootNode;
	}
}
