/*
 * Groups tokens into segments: each call to next reads tokens up to the following SEGMENT token.
 * That token's name is cached to open the next segment. Token bytes are decoded with the given
 * charset name.
 */
package com.ibm.rational.rit.edi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SegmentParser {

	final EDITokeniser tokeniser;
	private final String encoding;
	private EDITokenType next;
	private String cache;

	public SegmentParser(EDITokeniser tokeniser, String encoding) {
		this.tokeniser = tokeniser;
		this.encoding = encoding;
	}

	public boolean hasNext() throws IOException {
		return this.tokeniser.hasNext();
	}

	public Segment next() throws IOException {
		Segment segment;
		// On the first call, the first token is taken as the segment name, whatever its type.
		if(this.next == null) {
			this.next = this.tokeniser.next();
			segment = new Segment(currentString());
		} else {
			segment = new Segment(cache);
		}
		while(this.tokeniser.hasNext()) {
			this.next = this.tokeniser.next();
			if(this.next == EDITokenType.SEGMENT) {
				// The name is saved because this token has already been consumed and the next call
				// cannot read it from the tokeniser again.
				this.cache = currentString();
				break;
			}
			segment.add(next, currentString());
		}
		return segment;
	}
	
	private String currentString() throws UnsupportedEncodingException {
		// Throws if the charset name is not supported.
		return new String(this.tokeniser.asBytes(), this.encoding);
	}

}
