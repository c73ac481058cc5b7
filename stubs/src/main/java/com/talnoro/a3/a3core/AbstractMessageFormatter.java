/*
 * Stand-in for the host's formatter base class. A formatter that has a schema of its own gives
 * the host a source for it; by default there is none.
 */
package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaSource;
import com.talnoro.utils.throwable.GHException;

public abstract class AbstractMessageFormatter implements MessageFormatter {

    public SchemaSource createDefaultSchemaSource() {
        return null;
    }

    /** A dynamic formatter's messages are compiled by its transport, not by the formatter. */
    public boolean isDynamic() {
        return false;
    }

    @Override
    public Object compile(A3Message message) throws GHException {
        throw new GHException(getID() + " compiles through its transport");
    }

    @Override
    public A3Message decompile(Object compiled) throws GHException {
        throw new GHException(getID() + " decompiles through its transport");
    }
}
