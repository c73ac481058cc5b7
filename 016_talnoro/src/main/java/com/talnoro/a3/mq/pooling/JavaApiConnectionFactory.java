/*
 * Wraps IBM MQ queue managers and queues into this package's Connection and Queue interfaces,
 * adding no pooling or caching of its own. newInstance asks the wrapped factory for a queue
 * manager and hands it to createConnection. Each getQueue call on such a connection opens an
 * MQQueue and wraps it through createQueue. Every wrapper method delegates straight to the
 * underlying MQ object, so failures surface unchanged as MQException.
 */
package com.talnoro.a3.mq.pooling;

import com.talnoro.lang.ThrowingFactory;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

/**
 * A factory for creating raw Java client {@link Connection connections}.
 * 
 * 
 */
public class JavaApiConnectionFactory implements ThrowingFactory<Connection, MQException> {

    private final ThrowingFactory<MQQueueManager, MQException> factory;

    private JavaApiConnectionFactory(ThrowingFactory<MQQueueManager, MQException> factory) {
        this.factory = factory;
    }

    public static ThrowingFactory<Connection, MQException> create(ThrowingFactory<MQQueueManager, MQException> factory) {
        return new JavaApiConnectionFactory(factory);
    }

    public static Queue createQueue(final MQQueue q) {
        return new Queue() {
            @Override
            public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException {
                q.get(msg, gmo);
            }

            @Override
            public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException {
                q.put(msg, pmo);
            }

            @Override
            public void close() throws MQException {
                q.close();
            }

            @Override
            public void forceClose() throws MQException {
                // Raw handles have no pool to notify, so a forced close is just a normal close.
                this.close();
            }

            @Override
            public String toString() {
                return q.name;
            }
        };
    }

    public static Connection createConnection(final MQQueueManager qmgr) {
        return new Connection() {

            @Override
            public void close() throws MQException {
                qmgr.disconnect();
                qmgr.close();
            }

            @Override
            public Queue getQueue(String qName, int openOptions, String qMgrName) throws MQException {
                // Passes null for the dynamic queue name and alternate user id; nothing is cached,
                // so every call opens a new queue handle.
                return createQueue(qmgr.accessQueue(qName, openOptions, qMgrName, null, null));
            }

            @Override
            public String toString() {
                return qmgr.name;
            }
        };
    }

    @Override
    public Connection newInstance() throws MQException {
        return createConnection(factory.newInstance());
    }
}
