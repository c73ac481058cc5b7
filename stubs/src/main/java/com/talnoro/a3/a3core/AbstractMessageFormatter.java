/*
 * Stand-in for the host's formatter base class. A formatter that has a schema of its own gives
 * the host a source for it; by default there is none.
 */
package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaSource;

public abstract class AbstractMessageFormatter implements MessageFormatter {

    public SchemaSource createDefaultSchemaSource() {
        return null;
    }
}
