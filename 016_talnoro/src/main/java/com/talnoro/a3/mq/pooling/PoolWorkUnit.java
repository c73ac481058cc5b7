package com.talnoro.a3.mq.pooling;

import com.ibm.mq.MQException;

/**
 * A unit of work which will be performed using a connection borrowed from an {@link MQConnectionPool}.
 *
 */
public interface PoolWorkUnit {
    /**
     * Can run twice against different connections after a dead-connection error, so it must
     * tolerate being repeated.
     */
    void perform(Connection connection) throws MQException;
}
