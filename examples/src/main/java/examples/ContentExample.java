/*
 * Expands "k=v;k=v" text into a container of leaf nodes, prints the tree, and collapses it back to
 * text. Leaves with no value are listed as not written. The source and destination are anonymous
 * adapters over a string and an output stream. The source reports the shared ROOT, whose name
 * becomes the container's name.
 */
package examples;

import com.ibm.rational.rit.spi.common.Hints;
import com.ibm.rational.rit.spi.common.schema.Root;
import com.ibm.rational.rit.spi.common.schema.Schema;
import com.ibm.rational.rit.spi.common.tree.ContainerNode;
import com.ibm.rational.rit.spi.common.tree.Node;
import com.ibm.rational.rit.spi.common.tree.NodeFactory;
import com.ibm.rational.rit.spi.content.ContentFormatter;
import com.ibm.rational.rit.spi.content.Destination;
import com.ibm.rational.rit.spi.content.Source;
import com.ibm.rational.rit.spi.content.expand.CollapseContext;
import com.ibm.rational.rit.spi.content.expand.CollapseResult;
import com.ibm.rational.rit.spi.content.expand.ExpandContext;
import com.ibm.rational.rit.spi.content.expand.ExpandResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the content formatter contract for "a=1;b=2" text and runs it the way the host does:
 * expands the text given on the command line into a tree, prints it, and collapses it back.
 * Usage: ContentExample "a=1;b=2"
 */
public class ContentExample {

	public static final Root ROOT = new Root( "pairs", new Schema( "keyvalue" ) );

	/** Expands "k=v" pairs split by ';' into leaves; collapses leaves back, failing those with no value. */
	public static class KeyValueFormatter implements ContentFormatter {

		@Override
		public ExpandResult expand( Source source, ExpandContext expandContext, NodeFactory rootNodeFactory ) throws Exception {
			ContainerNode root = rootNodeFactory.createContainer( source.getSchemaRoot().getName() );
			// The whole stream is read at once and decoded as UTF-8, the same charset collapse
			// writes with.
			String text = new String( source.asStream().readAllBytes(), StandardCharsets.UTF_8 );
			// split drops trailing empty strings, so "a=1;" gives one pair. However, "a=1;;b=2"
			// gives an empty pair, which becomes a leaf with an empty name and a null value.
			for( String pair : text.split( ";" ) ){
				// The limit of 2 keeps later '=' signs in the value, so "a=b=c" gives key "a" and
				// value "b=c". A pair without '=' gets a null value.
				String[] keyValue = pair.split( "=", 2 );
				root.addChild( rootNodeFactory.createLeaf( keyValue[0], keyValue.length > 1 ? keyValue[1] : null ) );
			}
			return new ExpandResult( root );
		}

		@Override
		public CollapseResult collapse( Destination destination, CollapseContext collapseContext, ContainerNode rootNode, Root schemaRoot ) throws Exception {
			CollapseResult result = new CollapseResult();
			StringBuilder text = new StringBuilder();
			for( Node child : rootNode.getChildren() ){
				// Null-valued leaves are reported rather than written, so "a=1;b;c=3" collapses to
				// "a=1;c=3" with b failed.
				if( child.getValue() == null ){
					result.addFailedNode( child );
				} else {
					// The separator is chosen by the builder's length, so a skipped first leaf
					// never leaves a leading ';'.
					text.append( text.length() == 0 ? "" : ";" ).append( child.getName() ).append( '=' ).append( child.getValue() );
				}
			}
			// The text is written once after the loop; the stream is left open for its owner.
			destination.asStream().write( text.toString().getBytes( StandardCharsets.UTF_8 ) );
			return result;
		}
	}

	public static Source source( final String text ){
		return new Source(){
			public InputStream asStream(){
				return new ByteArrayInputStream( text.getBytes( StandardCharsets.UTF_8 ) );
			}
			public Root getSchemaRoot(){
				return ROOT;
			}
			public Hints getHints(){
				return null;
			}
		};
	}

	public static Destination destination( final OutputStream out ){
		return new Destination(){
			public OutputStream asStream(){
				return out;
			}
			public Hints getHints(){
				return null;
			}
		};
	}

	public static void main( String[] args ) throws Exception {
		ContentFormatter formatter = new KeyValueFormatter();
		// Both contexts are passed as null, which this formatter never reads.
		ContainerNode tree = formatter.expand( source( args[0] ), null, new NodeFactory() ).getRootNode();
		System.out.println( tree.getName() );
		for( Node child : tree.getChildren() ){
			System.out.println( "  " + child.getName() + " = " + child.getValue() );
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CollapseResult result = formatter.collapse( destination( out ), null, tree, ROOT );
		System.out.println( out.toString( StandardCharsets.UTF_8 ) );
		for( Node failed : result.getFailedNodes() ){
			System.out.println( "not written: " + failed.getName() );
		}
	}
}
