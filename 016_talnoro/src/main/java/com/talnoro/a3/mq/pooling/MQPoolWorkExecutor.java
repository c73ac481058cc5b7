/*
 * Runs a unit of work on a pooled connection and releases whatever connection is held when it
 * finishes, logging release failures instead of propagating them. When the work throws an
 * MQException that MQConnectionUtils classifies as a dead connection, the whole pool is
 * invalidated and the work is retried exactly once on a newly borrowed connection. Any other
 * MQException is rethrown.
 */
package com.talnoro.a3.mq.pooling;

import com.talnoro.a3.mq.utils.MQConnectionUtils;
import com.ibm.mq.MQException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to execute {@link PoolWorkUnit}s using an {@link MQConnectionPool}.
 * This will use a try-finally to ensure that the {@link Connection} will be properly 
 * released back into the pool.
 *
 */
public class MQPoolWorkExecutor {
    
    private static Logger LOGGER = Logger.getLogger(MQPoolWorkExecutor.class.getName());

    public static void executeWithRetryIfBadConnection(MQConnectionPool connectionPool, PoolWorkUnit work) throws MQException {
        // A null queue name makes borrowConnection use the plain borrow().
        executeWithRetryIfBadConnection(connectionPool, null, 0, null, work);
    }
    
    public static void executeWithRetryIfBadConnection(MQConnectionPool connectionPool, String qName, int openOptions, String qMgrName, PoolWorkUnit work) throws MQException {
        Connection c = borrowConnection(connectionPool, qName, openOptions, qMgrName);
        try {
            try {
                work.perform(c);
            } catch (MQException e) {
                if(MQConnectionUtils.suggestsDeadConnection(e)){
                    // Cleared first so the finally block does not release the dead connection if
                    // invalidate or the new borrow throws.
                    c = null;
                    connectionPool.invalidate();
                    // Retry once on a fresh connection
                    c = borrowConnection(connectionPool, qName, openOptions, qMgrName);
                    // A second failure propagates, and the new connection is still released in
                    // finally.
                    work.perform(c);
                }
                else{
                    throw e;
                }
            }
        } finally {
            if (c != null) {
                try {
                    connectionPool.release(c);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Could not release MQ connection from the connection pool.", e);
                }
            }
        }
    }

    private static Connection borrowConnection(MQConnectionPool connectionPool, String qName, int openOptions, String qMgrName) throws MQException {
        return qName == null ? connectionPool.borrow() : connectionPool.borrow(qName, openOptions, qMgrName);
    }
}
