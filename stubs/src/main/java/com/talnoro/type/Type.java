/*
 * Stand-in for the host's value type: a named type over one of the native types (an alias keeps the native
 * type's values under a name of its own).
 */
package com.talnoro.type;

public class Type {

    private String m_name;
    private final NativeTypes m_nativeType;

    protected Type(NativeTypes nativeType) {
        m_nativeType = nativeType;
        m_name = nativeType.name();
    }

    Type(String name, NativeTypes nativeType) {
        m_name = name;
        m_nativeType = nativeType;
    }

    public String getName() {
        return m_name;
    }

    protected void setName(String name) {
        m_name = name;
    }

    public NativeTypes getNativeType() {
        return m_nativeType;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
