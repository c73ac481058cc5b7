/*
 * Stand-in for the host's message: a name (the message type), a header and a body.
 */
package com.talnoro.a3.a3core;

public class A3Message {

    private String m_name;
    private Message m_header;
    private Message m_body;
    private final java.util.Map<String, Object> m_properties = new java.util.HashMap<>();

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

    /** The message compiled by formatter (its wire form). */
    public Object getCompiled(MessageFormatter formatter) throws com.talnoro.utils.throwable.GHException {
        return formatter.compile(this);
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

    /** A value that goes with the message but is not part of it (for example where to reply). */
    public void addProperty(String name, Object value) {
        m_properties.put(name, value);
    }

    public Object getProperty(String name) {
        return m_properties.get(name);
    }
}
