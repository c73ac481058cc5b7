package com.ibm.rational.rit.spi.common.schema;

/**
 * A named root of a schema: the kind of content a formatter expands or a recogniser matches.
 */
public class Root {

	private final String name;
	private final Schema schema;

	public Root( String name, Schema schema ){
		this.name = name;
		this.schema = schema;
	}

	public String getName(){
		return name;
	}

	public Schema getSchema(){
		return schema;
	}
}
