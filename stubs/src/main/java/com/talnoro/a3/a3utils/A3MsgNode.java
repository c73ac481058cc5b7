/*
 * Stand-in for the host's recorded message as node trees: header and body nodes of an A3Message,
 * with the transport it was recorded on.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;

public class A3MsgNode implements Envelope<MessageFieldNode> {

    private final MessageFieldNode m_header;
    private final MessageFieldNode m_body;
    private final String m_transportID;

    public A3MsgNode(A3Message message, String transportID) {
        m_header = node("header", message.getHeader());
        m_body = node("body", message.getBody());
        m_transportID = transportID;
    }

    private static MessageFieldNode node(String name, Message message) {
        return message == null ? null : MessageFieldConversionUtils.createMessageFieldNode(new DefaultMessageField(name, message));
    }

    @Override
    public MessageFieldNode getHeader() {
        return m_header;
    }

    @Override
    public MessageFieldNode getBody() {
        return m_body;
    }

    public String getTransportID() {
        return m_transportID;
    }
}
