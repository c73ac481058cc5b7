/*
 * Stand-in for the host's message: a name (the message type), a header and a body.
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

import java.util.HashMap;
import java.util.Map;

public class A3Message {

    private String m_name;
    private Message m_header;
    private Message m_body;
    private final Map<String, Object> m_properties = new HashMap<>();
    private final Map<String, Object> m_compiled = new HashMap<>();
    private String m_metaType;

    public A3Message() {
    }

    public A3Message(Message header, Message body) {
        m_header = header;
        m_body = body;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /**
     * The message compiled by formatter (its wire form): the form kept for the formatter's compiled
     * type with setCompiled, else what the formatter compiles.
     */
    public Object getCompiled(MessageFormatter formatter) throws GHException {
        Object kept = m_compiled.get(formatter.getCompiledType());
        return kept != null ? kept : formatter.compile(this);
    }

    /** Keeps the compiled form of the message for a compiled type. */
    public void setCompiled(String compiledType, Object compiled) {
        m_compiled.put(compiledType, compiled);
    }

    public Message getHeader() {
        return m_header;
    }

    public void setHeader(Message header) {
        m_header = header;
    }

    public boolean hasHeader() {
        return m_header != null;
    }

    public Message getBody() {
        return m_body;
    }

    public void setBody(Message body) {
        m_body = body;
    }

    /**
     * Attaches a value that goes with the message but is not part of its content (for example
     * where to reply), replacing one of that name.
     */
    public void addProperty(String name, Object value) {
        m_properties.put(name, value);
    }

    /** Removes the value attached under name and gives it back, or null. */
    public Object removeProperty(String name) {
        return m_properties.remove(name);
    }

    /** The type name of the message's body (014's formatter tags a pipeline so). */
    public void setMetaType(String metaType) {
        m_metaType = metaType;
    }

    public String getMetaType() {
        return m_metaType;
    }

    /** The value attached under name, or null. */
    public Object getProperty(String name) {
        return m_properties.get(name);
    }
}
