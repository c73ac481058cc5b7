package com.ibm.rational.rit.spi.common.schema;

/**
 * A schema known to the host, identified by its id.
 */
public class Schema {

	private final String id;

	public Schema( String id ){
		this.id = id;
	}

	public String getId(){
		return id;
	}
}
