/*
 * Stand-in for the host's native value types: each has a type id and converts text to its Java value.
 */
package com.talnoro.type;

import com.talnoro.a3.a3core.Message;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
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
    MESSAGE(8, s -> s),
    DATETIME(9, s -> Date.from(Instant.parse(s))),
    BYTE_ARRAY(10, s -> s.getBytes(StandardCharsets.UTF_8)),
    CHAR(11, s -> s.charAt(0)),
    OBJECT(12, s -> s);

    private final int m_type;
    private final Function<String, Object> m_parse;

    NativeTypes(int type, Function<String, Object> parse) {
        m_type = type;
        m_parse = parse;
    }

    public int getType() {
        return m_type;
    }

    /** The type's name as a field's meta type shows it (e.g. "String", "Byte[]", "DateTime"). */
    public String getName() {
        switch (this) {
            case BYTE_ARRAY:
                return "Byte[]";
            case DATETIME:
                return "DateTime";
            case INT:
                return "Integer";
            default:
                return name().charAt(0) + name().substring(1).toLowerCase();
        }
    }

    /** This type as the host's value type (one instance each). */
    public Type getInstance() {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(this, Type::new);
        }
    }

    private static final java.util.Map<NativeTypes, Type> INSTANCES = new java.util.EnumMap<>(NativeTypes.class);

    public Object toNative(String value) {
        return value == null ? null : m_parse.apply(value);
    }

    /** A type of another name over this native type. */
    public Type createAlias(String name) {
        return new Type(name, this);
    }

    public static NativeTypes fromType(int type) {
        for (NativeTypes t : values()) {
            if (t.m_type == type) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown type " + type);
    }

    /** The type id of a Java value (STRING for text and anything not listed). */
    public static int typeOf(Object value) {
        if (value instanceof Boolean) {
            return BOOLEAN.m_type;
        } else if (value instanceof Byte) {
            return BYTE.m_type;
        } else if (value instanceof Short) {
            return SHORT.m_type;
        } else if (value instanceof Integer) {
            return INT.m_type;
        } else if (value instanceof Long) {
            return LONG.m_type;
        } else if (value instanceof Float) {
            return FLOAT.m_type;
        } else if (value instanceof Double) {
            return DOUBLE.m_type;
        } else if (value instanceof Message) {
            return MESSAGE.m_type;
        } else if (value instanceof Date) {
            return DATETIME.m_type;
        } else if (value instanceof byte[]) {
            return BYTE_ARRAY.m_type;
        }
        return STRING.m_type;
    }
}
