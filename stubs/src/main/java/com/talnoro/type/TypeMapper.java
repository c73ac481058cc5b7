/*
 * Stand-in for the host's type mapper: the type a field of a given type gets in the messages of
 * one formatter.
 */
package com.talnoro.type;

public interface TypeMapper {

    Type mapType(Type type);
}
