/*
 * Stand-in for the host's native value types: each has a type id and converts text to its Java value.
 */
package com.talnoro.type;

import java.util.function.Function;

public enum NativeTypes {
    STRING(0, s -> s),
    BOOLEAN(1, Boolean::valueOf),
    BYTE(2, Byte::valueOf),
    SHORT(3, Short::valueOf),
    INT(4, Integer::valueOf),
    LONG(5, Long::valueOf),
    FLOAT(6, Float::valueOf),
    DOUBLE(7, Double::valueOf),
    DATETIME(9, s -> new java.util.Date(Long.parseLong(s)));

    private final int m_type;
    private final Function<String, Object> m_parse;

    NativeTypes(int type, Function<String, Object> parse) {
        m_type = type;
        m_parse = parse;
    }

    public int getType() {
        return m_type;
    }

    public Object toNative(String value) {
        return value == null ? null : m_parse.apply(value);
    }

    public static NativeTypes fromType(int type) {
        for (NativeTypes t : values()) {
            if (t.m_type == type) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown type " + type);
    }
}
