/*
 * Describes the JMS bytes message type, pairing its ID and localized display name with a raw byte
 * array schema source.
 */
package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.RawByteArraySchemaSource;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.schema.SchemaSource;

/**
 * A bytes message type.
 */
public class BytesJMSMessageType extends AbstractJMSMessageType {

    public final static String ID = "javax.jms.BytesMessage"; //$NON-NLS-1$

    @Override
    public String getDisplayName() {
        return GHMessages.BytesJMSMessageType_displayName;
    }

    @Override
    public  String getID() {
        return ID;
    }

    @Override
    public SchemaSource createMessageSchemaSource() {
        // Each call returns a new schema source instance.
        return new RawByteArraySchemaSource();
    }
}
