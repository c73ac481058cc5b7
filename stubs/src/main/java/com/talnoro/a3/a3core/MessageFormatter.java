/*
 * Stand-in for the host's message formatter: turns a message into its wire form (compile) and
 * back (decompile). Formatters are plug-in extensions on the point EXTENSION_POINT_ID.
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

public interface MessageFormatter {

    Class<MessageFormatter> EXTENSION_POINT_ID = MessageFormatter.class;

    String getID();

    String getDescription();

    String getCompiledType();

    Object compile(A3Message message) throws GHException;

    A3Message decompile(Object compiled) throws GHException;

    /** Whether the formatter's message structure comes from the message (older API; false). */
    default boolean isDynamic() {
        return false;
    }

    /** The message type of that id, or null (older API). */
    default com.talnoro.a3.messagetype.MessageType getMessageType(String id) {
        return null;
    }
}
