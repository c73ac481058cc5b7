package com.ibm.rational.rit.javaagent.ext.jms.shared;

import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;

/** 
 * An interface defining methods for decompiling different types of Jms Messages into 
 * generic object trees (Nodes) and for deducing the names of the subtrees.
 * 
 * The Object trees, and the ways in which they are encoded as JMS Messages remain the same 
 * for each specific type of JMS Message, but, the specific writeup is left up to the implementers.
 */
public interface JmsMessageTypeSnapshot 
{

	/**
	 * Returns the Jms MessageType this class implements the decompiler for.
	 * @return the jms message type as a String
	 */
	String getMessageType();

	/**
	 * Returns the name of the body node, where the different body fields are nodes of this parent, they are added instead of 
	 * at the top level.
	 * @return String name of the root node
	 */
	String getMessageRootName();	
	
	/** 
	 * Decompile the message body to a Node.
	 * @param node the node to add details to
	 */
	void decompileFromJMSMessage(NodeBuilder node) throws Exception; 
}
