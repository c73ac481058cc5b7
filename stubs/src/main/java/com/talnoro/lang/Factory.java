/*
 * Stand-in for the host's factory: a new instance on each call.
 */
package com.talnoro.lang;

public interface Factory<T> {

    T newInstance();
}
