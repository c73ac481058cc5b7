/*
 * Stand-in for the host's message schema kept by a resource handler: its schema types change as
 * resources come and go.
 */
package com.talnoro.ghTester.project.resourcehandler;

import com.talnoro.a3.a3utils.DefaultMessageSchema;
import com.talnoro.schema.SchemaType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResourceHandlerMessageSchema extends DefaultMessageSchema {

    private final List<SchemaType> m_types = new CopyOnWriteArrayList<>();

    public ResourceHandlerMessageSchema(String formatterID) {
        super(formatterID, null, new SchemaType[0]);
    }

    /** The live list of schema types. */
    public List<SchemaType> getSchemaTypeCollection() {
        return m_types;
    }

    @Override
    public SchemaType[] getSchemaTypes() {
        return m_types.toArray(new SchemaType[0]);
    }
}
