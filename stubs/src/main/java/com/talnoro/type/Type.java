/*
 * Stand-in for the host's value type of a message field (the native types are its instances).
 */
package com.talnoro.type;

public interface Type {

    /** The type id. */
    int getType();
}
