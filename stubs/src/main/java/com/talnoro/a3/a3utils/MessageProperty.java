/*
 * Stand-in for the host's typed name/value property (message properties, JNDI context
 * properties), saved as "property" children (name, type, value) of a config node.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.List;

public class MessageProperty {

    private final String m_name;
    private final int m_type;
    private final String m_value;

    public MessageProperty(String name, int type, String value) {
        m_name = name;
        m_type = type;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    /** A NativeTypes type id. */
    public int getType() {
        return m_type;
    }

    public String getValue() {
        return m_value;
    }

    /** The value converted to its type's Java class. */
    public Object getNativeValue() {
        return NativeTypes.fromType(m_type).toNative(m_value);
    }

    /** The properties saved in container, or none where container is null. */
    public static MessageProperty[] getMessageProperties(Config container) {
        if (container == null) {
            return new MessageProperty[0];
        }
        List<Config> children = container.getChildrenCalled("property");
        MessageProperty[] result = new MessageProperty[children.size()];
        for (int i = 0; i < result.length; i++) {
            Config c = children.get(i);
            result[i] = new MessageProperty(c.getString("name", ""),
                    c.getInt("type", NativeTypes.STRING.getType()), c.getString("value", null));
        }
        return result;
    }

    public static void serialiseMessageProperties(Config container, MessageProperty[] properties) {
        for (MessageProperty p : properties) {
            Config c = container.createNew("property");
            c.set("name", p.getName());
            c.set("type", p.getType());
            if (p.getValue() != null) {
                c.set("value", p.getValue());
            }
            container.addChild(c);
        }
    }

    /**
     * As serialiseMessageProperties(container, properties); group names the kind of list (headers,
     * parameters), which the stand-in saves the same way.
     */
    public static void serialiseMessageProperties(Config container, MessageProperty[] properties, String group) {
        serialiseMessageProperties(container, properties);
    }

    /** The properties held as fields of message: the field name, its type and its value as text. */
    public static MessageProperty[] getMessageProperties(Message message) {
        List<MessageProperty> result = new ArrayList<>();
        for (MessageField f : message) {
            int type = f.getType() >= 0 ? f.getType() : NativeTypes.typeOf(f.getValue());
            result.add(new MessageProperty(f.getName(), type, f.getValue() == null ? null : String.valueOf(f.getValue())));
        }
        return result.toArray(new MessageProperty[0]);
    }

    /** Adds one field per property to message, holding the property's typed value. */
    public static void serialiseMessageProperties(Message message, MessageProperty[] properties) {
        for (MessageProperty p : properties) {
            message.add(new MessageField(p.getName(), p.getNativeValue(), p.getType()));
        }
    }
}
