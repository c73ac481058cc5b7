/*
 * Stand-in for the host's predicate.
 */
package com.talnoro.lang;

public interface Predicate<T> {

    boolean matches(T value);
}
