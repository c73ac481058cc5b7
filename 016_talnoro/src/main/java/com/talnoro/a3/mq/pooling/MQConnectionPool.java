package com.talnoro.a3.mq.pooling;

import com.ibm.mq.MQException;

/**
 * A connection pool for managing connections to an MQ server.
 * <p>
 * A pool maintains a set of connections which are re-used for subsequent operations. This is much like the notion of a database connection pool.
 * <p>
 * <em>In general users are not required to close connections or queues borrowed from the pool. Such resources are considered retained by the pool. However, any errors detected on a connection must
 * be reported back to the pool so that it can decide if it is still useable. Therefore if there is an MQException detected when using a connection, <b>forceClose()</b> must be called which will alert 
 * the pool to the issue but won't actually close the connection (instead the pool might provision a new connection and add it to its replenishment queue).</em>
 * 
 * 
 */
public interface MQConnectionPool {
    /**
     * Borrow a connection from the pool.
     * <p>
     * <em>Client users of this API are responsible for closing the connection.</em>
     * 
     * @return a connection from the pool
     */
    Connection borrow() throws MQException;

    /**
     * Borrow a queue from a cached connection from the pool.
     * <p>
     * <em>Client users of this API are responsible for closing the connection.</em>
     * 
     * @param qName
     *            queue name
     * @param openOptions
     *            the mq open options
     * @param qMgrName
     *            an optional alias for the qmgr hosting the queue.
     * 
     * @return a connection from the pool
     */
    Connection borrow(String qName, int openOptions, String qMgrName) throws MQException;

    /**
     * Release a connection back into the pool.
     * 
     * @param connection
     *            the connection to release. If the queue was cached it is first flushed from the cache. The whole connection is then closed.
     */
    void release(Connection connection);

    /**
     * Closes all connections and queues held by this pool.
     */
    void close();

    /**
     * Invalidates all cached information such as resets the queue cache and fully invalidates each MQ connection.
     * <p>
     * This implies that a subsequent <code>release(Connection)</code> operation will physically close a connection.
     */
    void invalidate();
}
