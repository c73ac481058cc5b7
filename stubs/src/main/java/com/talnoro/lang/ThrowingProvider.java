/*
 * Stand-in for the host's supplier that may throw.
 */
package com.talnoro.lang;

public interface ThrowingProvider<T, E extends Exception> {

    T get() throws E;
}
