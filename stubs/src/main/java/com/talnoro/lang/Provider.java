/*
 * Stand-in for the host's provider: gives a value when asked.
 */
package com.talnoro.lang;

public interface Provider<T> {

    T get();
}
