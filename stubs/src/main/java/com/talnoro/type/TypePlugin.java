/*
 * Stand-in for the host's type plug-in: the value types offered for the messages of one message
 * formatter. Plug-ins register them on EXTENSION_POINT_ID.
 */
package com.talnoro.type;

public interface TypePlugin {

    Class<TypePlugin> EXTENSION_POINT_ID = TypePlugin.class;

    /** The id of the message formatter whose messages use these types. */
    String getMessageFormatterID();
}
