/*
 * Stand-in for the host's pair of values (name/value properties of a recorded event).
 */
package com.talnoro.utils;

public final class PairValue<A, B> {

    private final A m_first;
    private final B m_second;

    public PairValue(A first, B second) {
        m_first = first;
        m_second = second;
    }
}
