/*
 * Stand-in for the host's message field: a name, a value (a Message for a field with children)
 * and the meta type, the schema element that the field came from.
 */
package com.talnoro.a3.a3core;

import com.talnoro.type.NativeTypes;

public class MessageField {

    private String m_name;
    private Object m_value;
    private String m_metaType;
    private int m_type = -1;

    public MessageField() {
    }

    /** A field of the value's native type (where it has one). */
    public MessageField(String name, Object value) {
        this(name, value, NativeTypes.typeOf(value));
    }

    /** A field of the native type id given. */
    public MessageField(String name, Object value, int type) {
        m_name = name;
        m_value = value;
        m_type = type;
    }

    /** A field of the value's native type, with the meta type given. */
    public MessageField(String name, Object value, String metaType) {
        this(name, value);
        m_metaType = metaType;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public Object getValue() {
        return m_value;
    }

    public void setValue(Object value) {
        m_value = value;
    }

    public void setValue(Object value, int type) {
        m_value = value;
        m_type = type;
    }

    /** The native type id of the value (NativeTypes), or -1 where none was given. */
    public int getType() {
        return m_type;
    }

    public boolean containsMessage() {
        return m_value instanceof Message;
    }

    public Message getMessageValue() {
        return (Message) m_value;
    }

    public String getMetaType() {
        return m_metaType;
    }

    public void setMetaType(String metaType) {
        m_metaType = metaType;
    }

    public boolean isNull() {
        return m_value == null;
    }

    /** No field, or a field holding null. */
    public static boolean isValueNull(MessageField field) {
        return field == null || field.getValue() == null;
    }

    public static boolean isValueNotNull(MessageField field) {
        return !isValueNull(field);
    }

    /** No value, or an empty text or byte array. */
    public static boolean isValueEmpty(MessageField field) {
        if (isValueNull(field)) {
            return true;
        }
        Object value = field.getValue();
        return value instanceof String && ((String) value).isEmpty() || value instanceof byte[] && ((byte[]) value).length == 0;
    }

    /** No value, or a text of blanks only. */
    public static boolean isValueBlank(MessageField field) {
        return isValueNull(field) || field.getValue() instanceof String && ((String) field.getValue()).trim().isEmpty();
    }

    /** No value, or a byte array of zeros only. */
    public static boolean isValueBlankArray(MessageField field) {
        if (isValueNull(field) || !(field.getValue() instanceof byte[])) {
            return isValueNull(field);
        }
        for (byte b : (byte[]) field.getValue()) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValueNotBlankArray(MessageField field) {
        return !isValueBlankArray(field);
    }
}
