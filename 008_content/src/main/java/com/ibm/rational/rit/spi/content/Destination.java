/*
 * The output side of collapse: a byte stream plus hints for the formatter.
 */
package com.ibm.rational.rit.spi.content;

import com.ibm.rational.rit.spi.common.Hints;

import java.io.OutputStream;

public interface Destination {

	public OutputStream asStream();
	
	public Hints getHints();
}
