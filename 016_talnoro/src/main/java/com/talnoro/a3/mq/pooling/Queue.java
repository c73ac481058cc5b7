/*
 * Abstracts an MQ queue handle so callers can get, put and close messages.
 */
package com.talnoro.a3.mq.pooling;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;

/**
 * Represents an MQ queue
 *
 */
public interface Queue {

    void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException;

    void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException;

    void close() throws MQException;

    /**
     * In the raw implementation, forceClose just delegates to close.
     */
    void forceClose() throws MQException;
}
