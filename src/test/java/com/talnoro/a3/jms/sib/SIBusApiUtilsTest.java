/*
 * Checks how SIBusApiUtils.createDestinationURI builds a destination URI from a name, a kind
 * number and a bus name.
 */
package com.talnoro.a3.jms.sib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** SIB destination URIs, through the SIB client's stand-in topic parsing. */
class SIBusApiUtilsTest {

    @Test
    void destinationNamesBecomeBusURIs() throws Exception {
        // Kind 0 gives a queue URI, and both the name and the bus name are trimmed.
        assertEquals("queue://orders?busName=bus1", SIBusApiUtils.createDestinationURI(" orders ", 0, " bus1 "));
        // Kind 1 keeps an existing topic URI with its query and appends busName with &.
        assertEquals("topic://prices?topicSpace=Markets&busName=bus1", SIBusApiUtils.createDestinationURI("topic://prices?topicSpace=Markets", 1, "bus1"));
        // Kind -1 gives an ALL URI, and an empty bus name adds no busName parameter.
        assertEquals("ALL://any", SIBusApiUtils.createDestinationURI("any", -1, ""));
        // Kind 2 is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SIBusApiUtils.createDestinationURI("x", 2, null));
    }
}
