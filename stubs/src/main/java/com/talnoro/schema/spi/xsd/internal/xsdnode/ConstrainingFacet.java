/*
 * Stand-in for the host's XSD constraining facets (the kinds of restriction on a value).
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

public enum ConstrainingFacet {
    ENUMERATION, PATTERN, LENGTH, MIN_LENGTH, MAX_LENGTH
}
