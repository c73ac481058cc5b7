/*
 * Checks that Utils turns string arrays into one escaped, semicolon-separated string and back
 * again.
 */
package com.talnoro.appfactory.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void stringArrayRoundTrips() {
        String[] args = {"a;b", "", "c\\d", "-eventURL"};
        String text = Utils.serialiseStringArray(args);
        // Worked example: ";" becomes "\;", the empty string becomes "\E", "\" is doubled, and the
        // entries are joined with ";".
        assertEquals("a\\;b;\\E;c\\\\d;-eventURL", text);
        assertArrayEquals(args, Utils.deserialiseStringArray(text));
    }

    @Test
    void backslashBeforeSemicolonRoundTrips() {
        // An escaped backslash must not be read as escaping the semicolon after it.
        String[] args = {"a\\;b", "c"};
        assertArrayEquals(args, Utils.deserialiseStringArray(Utils.serialiseStringArray(args)));
    }

    @Test
    void emptyAndNullGiveNoEntries() {
        // Null and a serialised empty array both give zero entries, unlike an array holding one
        // empty string, which serialises as "\E".
        assertEquals(0, Utils.deserialiseStringArray(null).length);
        assertEquals(0, Utils.deserialiseStringArray(Utils.serialiseStringArray(new String[0])).length);
    }
}
