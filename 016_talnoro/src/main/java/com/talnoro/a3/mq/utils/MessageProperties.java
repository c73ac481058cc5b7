/*
 * Gives static access to MQ message properties. Every call is passed to one
 * MessagePropertySupport, chosen once when the class loads.
 */
package com.talnoro.a3.mq.utils;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.util.Enumeration;

public class MessageProperties {

    static private final MessagePropertySupport INSTANCE;

    static {
        // V6 gets the implementation that does nothing, returning null values and no names. Any
        // other result, including null, gets the version 7 implementation, which calls the
        // MQMessage property API.
        if (VersionSupport.getVersion() == MQVersion.V6) {
            INSTANCE = new MessagePropertySupport6();
        } else {
            INSTANCE = new MessagePropertySupport7();
        }
    }

    public static Enumeration<String> getPropertyNames(MQMessage msg, String pattern) throws MQException {
        return INSTANCE.getPropertyNames(msg, pattern);
    }


    public static String getStringProperty(MQMessage msg, String name) throws MQException {
        return INSTANCE.getStringProperty(msg, name);
    }


    public static String removeStringProperty(MQMessage msg, String name) throws MQException {
        return INSTANCE.removeStringProperty(msg, name);
    }


    public static Object getObjectProperty(MQMessage msg, String name) throws MQException {
        return INSTANCE.getObjectProperty(msg, name);
    }


    public static void setObjectProperty(MQMessage msg, String name, Object value) throws MQException {
        INSTANCE.setObjectProperty(msg, name, value);
    }

}
