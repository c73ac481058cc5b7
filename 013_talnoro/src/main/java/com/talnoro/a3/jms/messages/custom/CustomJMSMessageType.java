package com.talnoro.a3.jms.messages.custom;

import com.talnoro.a3.jms.messages.JMSMessageType;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;

/**
 * A message type that a custom JMSMessageDefinition declares: its own id and display name, with
 * the schema of the standard JMS message kind it is built on.
 */
public class CustomJMSMessageType implements JMSMessageType {

    private final String m_id;
    private final String m_displayName;
    private final JMSMessageType m_base;

    public CustomJMSMessageType(String id, String displayName, JMSMessageType base) {
        m_id = id;
        m_displayName = displayName;
        m_base = base;
    }

    @Override
    public String getID() {
        return m_id;
    }

    @Override
    public String getDisplayName() {
        return m_displayName;
    }

    @Override
    public SchemaType[] getSchemaTypes() {
        return m_base.getSchemaTypes();
    }

    @Override
    public SchemaSource createMessageSchemaSource() {
        return m_base.createMessageSchemaSource();
    }
}
