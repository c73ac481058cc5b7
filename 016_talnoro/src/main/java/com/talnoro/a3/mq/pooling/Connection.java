package com.talnoro.a3.mq.pooling;

import com.ibm.mq.MQException;

/**
 * A A3 MQ connection
 * 
 * 
 */
public interface Connection {
    /**
     * Closes the connection.
     * 
     */
    void close() throws MQException;

    /**
     * Opens a queue.
     * <p>
     * <em>Client users of this API are responsible for closing the queue after usage.</em>
     * 
     * @param qName
     *            the queue name
     * @param openOptions
     *            the required options for opening the queue
     * @param qMgrName
     *            an optional alias for the qmgr hosting the queue
     * 
     * @return the queue
     * 
     * @throws MQException
     */
    Queue getQueue(String qName, int openOptions, String qMgrName) throws MQException;
}
