/*
 * Checks that JmsConditions turns a destination filter and JNDI flag into a proxy condition and
 * back, yields nothing for other condition types, and builds wildcard recording filters.
 */
package com.ibm.rational.rit.javaagent.ext.jms.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.vie.comms.proxy.Proxy;
import org.junit.jupiter.api.Test;

class JmsConditionsTest {

    @Test
    void filterAndJndiRuleSurviveTheWireForm() throws Exception {
        // Serialising to bytes and parsing back shows both values survive the wire form, not just
        // the in-memory object.
        byte[] wire = JmsConditions.toCondition("orders.*", true).toByteArray();
        Proxy.Condition back = Proxy.Condition.parseFrom(wire);
        assertEquals("orders.*", JmsConditions.toDestinationsFilter(back));
        assertTrue(JmsConditions.toJNDIRule(back));
    }

    @Test
    void otherShapesGiveNoFilter() {
        Proxy.Condition property = Proxy.Condition.newBuilder()
                .setType(Proxy.Condition.Type.CONNECTION_PROPERTY).setPropertyName("Destination").build();
        assertNull(JmsConditions.toDestinationsFilter(property));
        assertFalse(JmsConditions.toJNDIRule(property));
    }

    @Test
    void wildcardFilters() {
        // Null gives match-all; otherwise a trailing star or dot-star is normalised so each input
        // ends in exactly one .*.
        assertEquals(".*", JmsConditions.makeWildcardRecordingFilter(null));
        assertEquals("foo.bar.*", JmsConditions.makeWildcardRecordingFilter("foo.bar"));
        assertEquals("foo.bar.*", JmsConditions.makeWildcardRecordingFilter("foo.bar*"));
        assertEquals("foo.bar.*", JmsConditions.makeWildcardRecordingFilter("foo.bar.*"));
    }
}
