/*
 * Describes a message schema whose supported types come from one static list shared by every
 * instance; callers fill it through getSchemaTypeCollection, and getSupportedSchemaTypes copies
 * its current contents.
 */
package com.talnoro.a3.wmis.schema;

import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.schema.SchemaType;

import java.util.ArrayList;
import java.util.List;

public class WMISMessageSchema implements MessageSchema {

    private static List<SchemaType> m_schemaTypes = new ArrayList<SchemaType>();

    public static List<SchemaType> getSchemaTypeCollection() {
        return m_schemaTypes;
    }

    @Override
    public String getMessageFormatterID() {
        return "webMethods Integration Server";
    }

    @Override
    public SchemaType[] getSupportedSchemaTypes() {
        // The array is sized to the list, so an empty list yields a zero-length array, not null.
        return m_schemaTypes.toArray(new SchemaType[m_schemaTypes.size()]);
    }

    @Override
    public String getSchemaSourceID() {
        return null;
    }
}
