/*
 * Turns an outgoing message into a JMS message of a custom type. The body is read the way the
 * formatter of the underlying standard kind reads it, and the resulting value goes to the
 * definition's factory together with the custom id. The base kind is chosen by comparing its id
 * with the text, bytes, map and object ids, and any other kind is sent as a stream message.
 */
package com.talnoro.a3.jms.messages.custom;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MapMessageFormatter;
import com.talnoro.a3.a3core.ObjectMessageFormatter;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.a3.a3core.TextMessageFormatter;
import com.talnoro.a3.jms.messages.BytesJMSMessageType;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.a3.jms.messages.JMSMessageType;
import com.talnoro.a3.jms.messages.MapJMSMessageType;
import com.talnoro.a3.jms.messages.ObjectJMSMessageType;
import com.talnoro.a3.jms.messages.TextJMSMessageType;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.rational.rit.jms.message.JMSMessageFactory;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.jms.Message;
import javax.jms.Session;

/**
 * Formats the messages of a custom message type: the body is read as for the standard kind the
 * type is built on, and the definition's factory makes the JMS message from it. Received messages
 * decompile as any JMS message does.
 */
public class CustomJMSMessageFormatter extends JMSMessageFormatter {

    /**
     * This id is both the message type the formatter reports and the id passed to every factory
     * call.
     */
    private final String m_id;
    private final JMSMessageFactory m_factory;
    /**
     * Only this type's getID() is used, and only to choose how the body is read.
     */
    private final JMSMessageType m_base;

    public CustomJMSMessageFormatter(String id, JMSMessageFactory factory, JMSMessageType base) {
        m_id = id;
        m_factory = factory;
        m_base = base;
    }

    @Override
    public String getMessageType() {
        return m_id;
    }

    @Override
    public Message compileToJMSMessage(Session session, A3Message message, JMSMessageFormatterContext context) throws GHException {
        // A missing session or message gives null and not an error.
        if (session == null || message == null) {
            return null;
        }
        try {
            String kind = m_base.getID();
            if (TextJMSMessageType.ID.equals(kind)) {
                return m_factory.createTextMessage(m_id, TextMessageFormatter.getTextFromMessageBody(message.getBody()), session);
            } else if (BytesJMSMessageType.ID.equals(kind)) {
                return m_factory.createBytesMessage(m_id, RawByteArrayMessageFormatter.getBytesFromMessageBody(message.getBody()), session);
            } else if (MapJMSMessageType.ID.equals(kind)) {
                // TreeMap holds the entries in key order, so the map is passed to the factory with
                // its keys sorted.
                Map<String, Object> map = new TreeMap<>();
                MapMessageFormatter.messageToMap(map, message.getBody());
                return m_factory.createMapMessage(m_id, map, session);
            } else if (ObjectJMSMessageType.ID.equals(kind)) {
                // as for object messages, the body holds the serialised object in hexadecimal
                byte[] bytes = GeneralUtils.convertHexStringToBytes((String) ObjectMessageFormatter.getObjectFromMessageBody(message.getBody()));
                // The bytes are read back into the object they encode, and that object, not the
                // raw bytes, goes to the factory; the stream is closed afterwards.
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                    return m_factory.createObjectMessage(m_id, in.readObject(), session);
                }
            }
            // Any base kind that matches none of the four ids above reaches this line, and its
            // body object is handed on as the stream content.
            return m_factory.createStreamMessage(m_id, ObjectMessageFormatter.getObjectFromMessageBody(message.getBody()), session);
        } catch (Exception e) {
            // Every failure, including bad hexadecimal or an unreadable object, is reported as one
            // GHException that names the custom type, for example "Unable to create a Foo message:
            // ...".
            throw new GHException("Unable to create a " + m_id + " message: " + e.getMessage(), e);
        }
    }
}
