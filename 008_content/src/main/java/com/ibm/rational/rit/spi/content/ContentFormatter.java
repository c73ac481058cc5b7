/*
 * Defines the two-way conversion between raw content and a node tree: expand reads a Source into a
 * tree built with the given NodeFactory, and collapse writes a tree back to a Destination, guided
 * by a schema root.
 */
package com.ibm.rational.rit.spi.content;

import com.ibm.rational.rit.spi.common.schema.Root;
import com.ibm.rational.rit.spi.common.tree.ContainerNode;
import com.ibm.rational.rit.spi.common.tree.NodeFactory;
import com.ibm.rational.rit.spi.content.expand.CollapseContext;
import com.ibm.rational.rit.spi.content.expand.CollapseResult;
import com.ibm.rational.rit.spi.content.expand.ExpandContext;
import com.ibm.rational.rit.spi.content.expand.ExpandResult;

public interface ContentFormatter {

	public ExpandResult expand( Source source, ExpandContext expandContext, NodeFactory rootNodeFactory ) throws Exception;
	
	public CollapseResult collapse( Destination destination, CollapseContext collapseContext, ContainerNode rootNode, Root schemaRoot ) throws Exception;
}
