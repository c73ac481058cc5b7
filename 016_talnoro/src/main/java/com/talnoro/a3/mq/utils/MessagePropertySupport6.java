/*
 * Property handling that does nothing. Every method ignores its arguments, leaves the message
 * untouched and never throws.
 */
package com.talnoro.a3.mq.utils;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class MessagePropertySupport6 implements MessagePropertySupport {

    @Override
    public Enumeration<String> getPropertyNames(MQMessage msg, String pattern)
            throws MQException {
        // Callers iterating the names get an empty enumeration and simply find no properties.
        List<String> emptyList = Collections.emptyList();

        return Collections.enumeration(emptyList);
    }

    @Override
    public String getStringProperty(MQMessage msg, String name)
            throws MQException {
        // Callers cannot tell this null apart from a property that is absent.
        return null;
    }

    @Override
    public String removeStringProperty(MQMessage msg, String name)
            throws MQException {
        return null;
    }

    @Override
    public Object getObjectProperty(MQMessage msg, String name)
            throws MQException {
        return null;
    }

    @Override
    public void setObjectProperty(MQMessage msg, String name, Object value)
            throws MQException {
        // The value is discarded and the message keeps whatever properties it had.
        return;
    }

}
