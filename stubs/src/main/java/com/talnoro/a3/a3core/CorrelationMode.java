/*
 * Stand-in for the host's automatic correlation mode of a transport: which header fields of a
 * request a reply is matched on, in order.
 */
package com.talnoro.a3.a3core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum CorrelationMode {
    NONE(),
    MESSAGE_ID(CorrelationField.MESSAGE_ID),
    CORRELATION_ID_THEN_MESSAGE_ID(CorrelationField.CORRELATION_ID, CorrelationField.MESSAGE_ID);

    private final List<CorrelationField> m_order;

    CorrelationMode(CorrelationField... order) {
        m_order = Collections.unmodifiableList(Arrays.asList(order));
    }

    /** The fields tried, first to last. */
    public List<CorrelationField> order() {
        return m_order;
    }
}
