package com.talnoro.a3.jms.messages;

import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;

/**
 * A readable message type.
 *
 */
public interface JMSMessageType {

    /**
     * The message type. For example, <code>javax.jms.MapMessage</code> or <code>javax.jms.ObjectMessage</code>
     * @return unique ID
     */
    String getID();

    /**
     * The message type display name.
     *
     * @return display name
     */
    String getDisplayName();

    /**
     * The schema types.
     * @return the schema types.
     */
    SchemaType[] getSchemaTypes();

    /**
     * New message schema source
     * @return schema source.
     */
    SchemaSource createMessageSchemaSource();
}
