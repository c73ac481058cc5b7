/*
 * Defines read, remove and write operations on MQ message properties, so MessageProperties can
 * switch implementations by MQ version.
 */
package com.talnoro.a3.mq.utils;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.util.Enumeration;

interface MessagePropertySupport {

    public abstract Enumeration<String> getPropertyNames(MQMessage msg, String pattern) throws MQException;

    public abstract String getStringProperty(MQMessage msg, String name) throws MQException;

    /**
     * Returns the value the property held before it was removed.
     */
    public abstract String removeStringProperty(MQMessage msg, String name) throws MQException;

    public abstract Object getObjectProperty(MQMessage msg, String name) throws MQException;

    public abstract void setObjectProperty(MQMessage msg, String name, Object value) throws MQException;

}
