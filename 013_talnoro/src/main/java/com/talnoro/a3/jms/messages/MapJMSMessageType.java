/*
 * Describes the JMS map message type, giving its ID, localized display name and a map schema
 * source.
 */
package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.MapSchemaSource;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.schema.SchemaSource;

/**
 * A map message type.
 */
public class MapJMSMessageType extends AbstractJMSMessageType {

    public final static String ID = "javax.jms.MapMessage"; //$NON-NLS-1$

    @Override
    public  String getID() {
        return ID;
    }

    @Override
    public String getDisplayName() {
        return GHMessages.MapJMSMessageType_displayName;
    }

    @Override
    public SchemaSource createMessageSchemaSource() {
        // Each call creates a new MapSchemaSource rather than sharing one.
        return new MapSchemaSource();
    }
}
