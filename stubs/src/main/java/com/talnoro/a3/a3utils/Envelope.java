/*
 * Stand-in for the host's envelope of a message: its header and its body.
 */
package com.talnoro.a3.a3utils;

public interface Envelope<T> {

    T getHeader();

    T getBody();
}
