/*
 * Stand-in for the host's immutable pair, usable as a map key.
 */
package com.talnoro.utils;

import java.util.Objects;

public final class PairValue<A, B> {

    private final A first;
    private final B second;

    private PairValue(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> PairValue<A, B> of(A first, B second) {
        return new PairValue<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PairValue && Objects.equals(first, ((PairValue<?, ?>) o).first)
                && Objects.equals(second, ((PairValue<?, ?>) o).second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
