/*
 * Describes the JMS stream message type, supplying its ID, localized display name and a stream
 * message schema source.
 */
package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.StreamMessageSchemaSource;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.schema.SchemaSource;

/**
 * A stream message type.
 *
 */
public class StreamJMSMessageType extends AbstractJMSMessageType {
    
    /**
     * Matches the type string returned by the stream message formatter's getMessageType.
     */
    public static final String ID = "javax.jms.StreamMessage";	 //$NON-NLS-1$

    @Override
    public SchemaSource createMessageSchemaSource() {
        return new StreamMessageSchemaSource();
    }
    
    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getDisplayName() {
        return GHMessages.StreamJMSMessageType_displayName;
    }

}
