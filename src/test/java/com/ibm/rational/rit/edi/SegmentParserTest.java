/*
 * Parses a short EDIFACT interchange and checks segment names, element counts, composites, line
 * breaks and released characters.
 */
package com.ibm.rational.rit.edi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import examples.EdiExample.StringTokeniser;
import org.junit.jupiter.api.Test;

class SegmentParserTest {

	@Test
	void parsesSegmentsWithCompositesDelimitersAndReleasedCharacters() throws Exception {
		// The UNA header sets colon as component separator, plus as element separator, point as
		// decimal mark, question mark as release character and apostrophe as terminator; the
		// newline after UNH's terminator becomes that segment's line break.
		SegmentParser parser = new SegmentParser(new StringTokeniser("UNA:+.? 'UNH+1+ORDERS:D:96A'\nBGM+220+X?+1'"), "UTF-8");

		Segment una = parser.next();
		assertEquals("UNA", una.getName());
		assertEquals(6, una.size());
		assertEquals("release", una.get(3).getId());
		assertEquals("?", una.get(3).get(0));

		Segment unh = parser.next();
		assertEquals("UNH", unh.getName());
		assertEquals(2, unh.size());
		assertEquals("1", unh.get(0).get(0));
		Element composite = unh.get(1);
		assertEquals(3, composite.components());
		assertEquals("ORDERS", composite.get(0));
		assertEquals("96A", composite.get(2));
		assertEquals("\n", unh.getLineBreak());

		Segment bgm = parser.next();
		assertEquals("BGM", bgm.getName());
		// ?+ is released, so X?+1 reads as one element, X+1.
		assertEquals("X+1", bgm.get(1).get(0));
		assertFalse(bgm.get(1).hasId());
		assertFalse(parser.hasNext());
	}
}
