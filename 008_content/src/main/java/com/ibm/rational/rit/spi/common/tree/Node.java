package com.ibm.rational.rit.spi.common.tree;

/**
 * A named node of a message tree; a leaf holds a value.
 */
public class Node {

	private final String name;
	private final String value;

	public Node( String name, String value ){
		this.name = name;
		this.value = value;
	}

	public String getName(){
		return name;
	}

	public String getValue(){
		return value;
	}
}
