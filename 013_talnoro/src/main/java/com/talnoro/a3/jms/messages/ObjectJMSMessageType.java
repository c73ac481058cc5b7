/*
 * Describes the JMS object message type with its ID, localized display name and an object schema
 * source, while schema types stay null from the base class.
 */
package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.ObjectSchemaSource;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.schema.SchemaSource;

public class ObjectJMSMessageType extends AbstractJMSMessageType {
        
    public static final String ID = "javax.jms.ObjectMessage";	 //$NON-NLS-1$

    @Override
    public SchemaSource createMessageSchemaSource() {
        return new ObjectSchemaSource();
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getDisplayName() {
        return GHMessages.ObjectJMSMessageType_displayName;
    }

}
