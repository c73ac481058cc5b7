/*
 * Stand-in for the host's native value types: each has the type name that message fields carry.
 */
package com.talnoro.type;

public enum NativeTypes {
    STRING("String"), INT("int"), LONG("long"), BOOLEAN("boolean"), DATETIME("DateTime"), BYTE_ARRAY("byte[]");

    private final String type;

    NativeTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
