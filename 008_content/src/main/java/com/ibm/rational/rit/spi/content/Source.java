/*
 * The input side of expand and recognition: a byte stream, its schema root and its hints.
 */
package com.ibm.rational.rit.spi.content;

import com.ibm.rational.rit.spi.common.Hints;
import com.ibm.rational.rit.spi.common.schema.Root;

import java.io.InputStream;

public interface Source {

	public InputStream asStream();
	
	public Root getSchemaRoot();
	
	public Hints getHints();
}
