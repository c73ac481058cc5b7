/*
 * Passes each property operation straight to the matching MQMessage method. Any MQException from
 * the message reaches the caller unchanged.
 */
package com.talnoro.a3.mq.utils;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.util.Enumeration;

public class MessagePropertySupport7 implements MessagePropertySupport {

    public MessagePropertySupport7() {
        super();
    }

    @Override
    public Enumeration<String> getPropertyNames(MQMessage msg, String pattern)
                    throws MQException {
        // The pattern is forwarded unchanged, so its matching rules are those of
        // MQMessage.getPropertyNames.
        return msg.getPropertyNames(pattern);
    }

    @Override
    public String getStringProperty(MQMessage msg, String name)
                    throws MQException {
        return msg.getStringProperty(name);
    }

    @Override
    public String removeStringProperty(MQMessage msg, String name)
                    throws MQException {
        // The value is read before the delete so it can be returned. If this read throws
        // MQException, deleteProperty is never reached and the message keeps the property.
        String oldValue = msg.getStringProperty(name);
        msg.deleteProperty(name);

        return oldValue;
    }

    @Override
    public Object getObjectProperty(MQMessage msg, String name)
                    throws MQException {
        return msg.getObjectProperty(name);
    }

    @Override
    public void setObjectProperty(MQMessage msg, String name, Object value)
                    throws MQException {
        msg.setObjectProperty(name, value);
    }

}
