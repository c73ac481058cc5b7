/*
 * Contract for a token stream: next advances and returns the token's type, and the byte methods
 * read that token.
 */
package com.ibm.rational.rit.edi;

import java.io.IOException;

/**
 * A tokeniser for EDI messages.
 * 
 */
public interface EDITokeniser {

	boolean hasNext() throws IOException;

	EDITokenType next() throws IOException;

	EDITokenType getType();

	byte asByte();

	byte[] asBytes();

	int asBytes(byte[] out, int offset);

}
