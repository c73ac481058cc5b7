/*
 * Exercises the content formatter contract through the key-value example: expanding text into a
 * node tree, collapsing it back while reporting nodes that could not be written, and the argument
 * checks of ExpandResult, RecognitionResult and CollapseResult.
 */
package com.ibm.rational.rit.spi.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.ibm.rational.rit.spi.common.tree.ContainerNode;
import com.ibm.rational.rit.spi.common.tree.Node;
import com.ibm.rational.rit.spi.common.tree.NodeFactory;
import com.ibm.rational.rit.spi.content.expand.CollapseResult;
import com.ibm.rational.rit.spi.content.expand.ExpandResult;
import com.ibm.rational.rit.spi.content.recognition.RecognitionResult;
import examples.ContentExample;
import org.junit.jupiter.api.Test;

class ContentFormatterTest {

	@Test
	void expandsAndCollapsesThroughTheContract() throws Exception {
		ContentFormatter formatter = new ContentExample.KeyValueFormatter();
		// c has no equals sign yet still becomes a third child.
		ContainerNode tree = formatter.expand( ContentExample.source( "a=1;b=2;c" ), null, new NodeFactory() ).getRootNode();
		assertEquals( "pairs", tree.getName() );
		assertEquals( 3, tree.getChildren().size() );

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CollapseResult result = formatter.collapse( ContentExample.destination( out ), null, tree, ContentExample.ROOT );
		// Collapse writes only the two full pairs and returns the c node as failed instead of
		// throwing.
		assertEquals( "a=1;b=2", out.toString( StandardCharsets.UTF_8 ) );
		assertEquals( List.of( tree.getChildren().get( 2 ) ), result.getFailedNodes() );
	}

	@Test
	void collapseResultSkipsNullAndRepeatedNodes() {
		Node node = new Node( "a", null );
		CollapseResult result = new CollapseResult( List.of( node ) );
		// Node a is already present and null is dropped, so only b is added, leaving two.
		result.addFailedNodes( java.util.Arrays.asList( node, null, new Node( "b", null ) ) );
		assertEquals( 2, result.getFailedNodes().size() );
	}

	@Test
	void resultsRejectWhatTheContractForbids() {
		assertThrows( IllegalArgumentException.class, () -> new ExpandResult( null ) );
		// Zero confidence is refused, as is a null root.
		assertThrows( IllegalArgumentException.class, () -> new RecognitionResult( ContentExample.ROOT, 0 ) );
		assertThrows( IllegalArgumentException.class, () -> new RecognitionResult( null, 50 ) );
		// toString reads as percent, root name, then the id in brackets.
		assertEquals( "100% confidence for pairs (keyvalue)", new RecognitionResult( ContentExample.ROOT, 100 ).toString() );
	}
}
