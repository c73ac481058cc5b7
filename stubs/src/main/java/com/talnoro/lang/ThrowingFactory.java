/*
 * Stand-in for the host's factory whose new instances may fail with a checked exception.
 */
package com.talnoro.lang;

public interface ThrowingFactory<T, E extends Exception> {

    T newInstance() throws E;
}
