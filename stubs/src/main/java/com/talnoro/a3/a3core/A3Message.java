/*
 * Stand-in for the host's message: a name (the message type), a header and a body.
 */
package com.talnoro.a3.a3core;

public class A3Message {

    private String m_name;
    private Message m_header;
    private Message m_body;
    private final java.util.Map<String, Object> m_compiled = new java.util.HashMap<>();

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

    public Message getHeader() {
        return m_header;
    }

    public void setHeader(Message header) {
        m_header = header;
    }

    public Message getBody() {
        return m_body;
    }

    public void setBody(Message body) {
        m_body = body;
    }

    public boolean hasHeader() {
        return m_header != null;
    }

    /** The compiled form kept for the formatter's compiled type, or null. */
    public Object getCompiled(MessageFormatter formatter) {
        return m_compiled.get(formatter.getCompiledType());
    }

    /** Keeps the compiled form of the message for a compiled type. */
    public void setCompiled(String compiledType, Object compiled) {
        m_compiled.put(compiledType, compiled);
    }
}
