/*
 * Pools MQ connections and can keep their queue handles open for reuse. The decorated factory
 * wraps each new connection, either caching queue handles per connection or passing queue requests
 * straight through, depending on cacheQueues. borrow hands out an idle connection or creates one,
 * and the queue-aware borrow prefers an idle connection that already holds a handle for the
 * requested queue key. release records the release time, or closes a surplus connection at once
 * when immediate maintenance is on. A single-thread executor runs periodic scans that close idle
 * surplus connections and idle cached queues. When both locks are needed, poolLock is taken before
 * a connection's queueLock.
 */
package com.talnoro.a3.mq.pooling;

import com.talnoro.lang.ThrowingFactory;
import com.google.common.base.Function;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A MQConnectionPool that can open queue handles on demand and cache them.
 */
public class QueueCachingPool implements MQConnectionPool {

    private static final Logger logger = Logger.getLogger(QueueCachingPool.class.getName());
    
    /**
     * Clean-up action for queue maintenance; it logs a failed close instead of throwing, so one
     * bad handle does not stop the executor task running it.
     */
    private static final Function<Queue, Void> FORCE_CLOSE_QUEUE = new Function<Queue, Void>() {
        @Override
        public Void apply(final Queue queue) {
            try {
                queue.forceClose();
            } catch (final MQException mqe) {
                logger.log(Level.WARNING, new StringBuilder("Failed to close queue: ").append(queue).toString(), mqe);
            }
            return null;
        }
    };

    /**
     * Clean-up action for connection maintenance; closing a pooled connection removes it from
     * availableConnections and allConnections, and a failure is only logged.
     */
    private static final Function<Connection, Void> CLOSE_CONNECTION = new Function<Connection, Void>() {
        @Override
        public Void apply(final Connection connection) {
            try {
                connection.close();
            } catch (final MQException mqe) {
                logger.log(Level.WARNING, "Failed to close Connection", mqe);
            }
            return null;
        }
    };

    /**
     * Shared counter starting at 1, so each pool gets a distinct id for its maintenance thread
     * name.
     */
    private static final AtomicInteger nextPoolId = new AtomicInteger(1);
    private final int poolId = nextPoolId.getAndIncrement();
    /**
     * Null when no periodic maintenance is configured; see createMaintenanceExecutor.
     */
    private final ScheduledExecutorService maintenanceExecutor;
    private final MQConnectionPoolParameters parameters;
    
    /**
     * Guarded by poolLock; once close sets it, borrow throws and release does nothing.
     */
    private boolean isShutdown = false;

    /** Lock for pool state - all connection collections+isShutdown. */
    private final Object poolLock = new Object();
    /** All open connections, regardless of whether they are being used.*/
    private final Set<Connection> allConnections = new HashSet<>();
    /** Connections that are not in use. Map Connection : lastUsedTime */
    private final Map<Connection, Long> availableConnections = new HashMap<>();
    /** Records which queue handles exist, and on which connection. */
    private final Map<QueueKey, List<Connection>> existingQueues = new HashMap<>();
    /**
     * Holds the decorated factory, so every connection the pool creates is a PooledConnection
     * subclass.
     */
    private final ThrowingFactory<Connection, MQException> connectionFactory;
    /**
     * Limits how many idle connections one maintenance run may close, namely the surplus over
     * corePoolSize. For example, 7 connections with a core of 5 allows 2 closes, and at 5 or fewer
     * the run does nothing. It is called inside the scan's synchronized block, which for the
     * connection task is poolLock.
     */
    private final Function<Void, Integer> connectionsCleanUp = new Function<Void, Integer>() {
        @Override
        public Integer apply(final Void arg0) {
            return allConnections.size() - parameters.corePoolSize;
        }
    };


    /**
     * Scans a map of object to release time under the given lock and, for each entry idle longer
     * than expireTime, submits a separate clean-up to the executor instead of running it inline.
     * Running it inline would modify the map being iterated, since both clean-up actions remove
     * their key. For the queue task it would also take poolLock while queueLock is held, the
     * reverse of the order used elsewhere.
     */
    private class MaintenanceTask<T> implements Runnable {
        private final Object lock;
        private final Map<T, Long> map;
        private final long expireTime;
        private final Function<T, Void> cleanUp;
        private final Function<Void, Integer> maxCleanUpTasks;

        /**
         * Creates a maintenance task.
         * 
         * @param lock            the associated lock
         * @param map             the map of objects and their time of non-use
         * @param expireTime      the maximum non-use time in milliseconds before the object should be cleaned up
         * @param cleanUp         the method to execute to clean up the entry in the map
         * @param maxCleanUpTasks the maximum number of things to clean up this run of maintenance. optional
         */
        private MaintenanceTask(final Object lock, final Map<T, Long> map, final long expireTime, final Function<T, Void> cleanUp,
                final Function<Void, Integer> maxCleanUpTasks) {
            this.lock = lock;
            this.map = map;
            this.expireTime = expireTime;
            this.cleanUp = cleanUp;
            this.maxCleanUpTasks = maxCleanUpTasks;
        }

        @Override
        public void run() {
            synchronized (this.lock) {
                // A null limit, as the queue task passes, means no cap.
                int cleanUpTasksLeft = this.maxCleanUpTasks == null ? Integer.MAX_VALUE : this.maxCleanUpTasks.apply(null);
                if (cleanUpTasksLeft <= 0) {
                    return;
                }
                final long now = System.currentTimeMillis();
                for (final Map.Entry<T, Long> entry : this.map.entrySet()) {
                    // Strictly greater than: with expireTime 60000, an entry released at 1000 is
                    // picked at now 62000 (61000 > 60000) but not at now 61000.
                    if (now - entry.getValue() > this.expireTime) {
                        final Runnable cleanUpTask = new Runnable() {
                            @Override
                            public void run() {
                                // Takes poolLock before the task's lock to match the order used in
                                // doCustomCleanup and accessQueue. For the connection task both
                                // are poolLock, which is reentrant.
                                synchronized (QueueCachingPool.this.poolLock) {
                                    synchronized (MaintenanceTask.this.lock) {
                                        // only clean up if the object is still in the map with the same last
                                        // used value that the scan saw; if it has been used and released
                                        // since, its last used time will be later.
                                        if (entry.getValue().equals(MaintenanceTask.this.map.get(entry.getKey()))) {
                                            MaintenanceTask.this.cleanUp.apply(entry.getKey());
                                        }
                                    }
                                }
                            }
                        };
                        // The executor has one thread, so submitted clean-ups run only after this
                        // scan finishes and releases its lock.
                        QueueCachingPool.this.maintenanceExecutor.submit(cleanUpTask);
                        // Counts submitted clean-ups, not completed ones; the re-check inside a
                        // clean-up may still skip it.
                        if (--cleanUpTasksLeft == 0) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps a delegate connection so closing it also deregisters it from the pool.
     */
    private abstract class PooledConnection implements Connection {
        private final Connection delegate;

        private PooledConnection(final Connection delegate) {
            this.delegate = delegate;
        }

        /**
         * Final so every subclass deregisters first, then runs its own clean-up, and only then
         * closes the delegate. It can be called with poolLock already held, for example from
         * release, close or invalidate, because the monitor is reentrant.
         */
        @Override
        final
        public void close() throws MQException {
            synchronized (QueueCachingPool.this.poolLock) {
                QueueCachingPool.this.availableConnections.remove(this);
                QueueCachingPool.this.allConnections.remove(this);
            }
            doCustomCleanup();
            this.delegate.close();
        }

        @Override
        public Queue getQueue(final String qName, final int openOptions, final String qMgr) throws MQException {
            return this.delegate.getQueue(qName, openOptions, qMgr);
        }

        /**
         * Called when closing.
         */
        protected abstract void doCustomCleanup();
    };

    /**
     * Used when cacheQueues is false; queue handles come straight from the delegate and nothing is
     * cached.
     */
    private class QueueClosingConnection extends PooledConnection {

        private QueueClosingConnection(final Connection connection) {
            super(connection);
        }

        @Override
        protected void doCustomCleanup() {
            // Nothing special required.
        }
    };

    /**
     * Keeps one handle per queue key on this connection. The wrapper's close only marks the handle
     * idle, while forceClose really closes it and drops it from both this cache and the pool's
     * index.
     */
    private class QueueCachingConnection extends PooledConnection {

        /**
         * Guards queues and queueLastUsed. queueLastUsed holds only handles currently released, so
         * a handle in use has no entry there.
         */
        private final Object queueLock = new Object();
        /** Map Queue : lastUsedTime */
        private final Map<Queue,Long> queueLastUsed = new HashMap<>();
        private final Map<QueueKey, Queue> queues = new HashMap<>();
        /**
         * Null when queue maintenance is disabled; otherwise it is this connection's periodic
         * idle-queue scan.
         */
        private final ScheduledFuture<?> queueMaintenanceTask;

        private QueueCachingConnection(final Connection delegate) {
            super(delegate);
            ScheduledFuture<?> tmpTask = null;
            // Only decorateFactory creates this class, and only when cacheQueues is true, so with
            // queue maintenance enabled the executor exists here.
            if (QueueCachingPool.this.parameters.queueMaintenanceEnabled) {
                // The expiry is converted to milliseconds because the scan compares it against
                // System.currentTimeMillis, for example 5 MINUTES gives 300000. The period and
                // initial delay use the configured unit directly.
                tmpTask = QueueCachingPool.this.maintenanceExecutor.scheduleWithFixedDelay(
                        new MaintenanceTask<Queue>(this.queueLock, this.queueLastUsed, QueueCachingPool.this.parameters.queueMaintenance.unit.toMillis(QueueCachingPool.this.parameters.queueMaintenance.expiry),
                                QueueCachingPool.FORCE_CLOSE_QUEUE, null),
                        QueueCachingPool.this.parameters.queueMaintenance.period,
                        QueueCachingPool.this.parameters.queueMaintenance.period,
                        QueueCachingPool.this.parameters.queueMaintenance.unit);
            }
            this.queueMaintenanceTask = tmpTask;
        }

        @Override
        public void doCustomCleanup() {
            // Stops the periodic scan so it does not keep touching a closed connection; true
            // interrupts a scan that is running.
            if (this.queueMaintenanceTask != null) {
                this.queueMaintenanceTask.cancel(true);
            }
            // forceClose calls removeCachedQueueEntry, which takes poolLock, so taking poolLock
            // first keeps the usual lock order.
            synchronized (QueueCachingPool.this.poolLock) {
                synchronized (this.queueLock) {
                    // Iterates over a copy because each forceClose removes its entry from queues.
                    for (final Queue queue : this.queues.values().toArray(new Queue[this.queues.size()])) {
                        try {
                            queue.forceClose();
                        } catch (final MQException mqe) {
                            logger.log(Level.WARNING,
                                    "Failed to close Queue", mqe);
                        }
                    }
                }
            }
        }

        @Override
        public Queue getQueue(final String qName, final int openOptions, final String qMgr) throws MQException {
            final QueueKey qk = QueueKey.get(qName, openOptions, qMgr);
            Queue q = null;

            synchronized (this.queueLock) {
                // A cache hit removes the handle from queueLastUsed, marking it in use so
                // maintenance and the eviction in accessQueue leave it alone.
                q = this.queues.get(qk);
                if (q != null) {
                    this.queueLastUsed.remove(q);
                    return q;
                }
            }

            // Opened outside queueLock; on reason 2017 accessQueue takes poolLock itself.
            final Queue delegateQ = accessQueue(qName, openOptions, qMgr);
            // Captured so forceClose can remove this connection from the pool's queue index.
            final Connection c = this;
            q = new Queue() {

                @Override
                public void get(final MQMessage msg, final MQGetMessageOptions gmo) throws MQException {
                    delegateQ.get(msg, gmo);
                }

                @Override
                public void put(final MQMessage msg, final MQPutMessageOptions pmo) throws MQException {
                    delegateQ.put(msg, pmo);
                }

                // Does not release the MQ handle; it only stamps the release time, which makes the
                // handle eligible for idle maintenance or eviction in accessQueue.
                @Override
                public void close() {
                    synchronized (QueueCachingConnection.this.queueLock) {
                        QueueCachingConnection.this.queueLastUsed.put(this, System.currentTimeMillis());
                    }
                }

                @Override
                public void forceClose() throws MQException {
                    // The handle is removed under queueLock, and the index update and real close
                    // happen only if it was still cached. A second forceClose is therefore a no-op
                    // and never closes the delegate twice.
                    boolean queueRemoved = false;
                    synchronized (QueueCachingConnection.this.queueLock) {
                        QueueCachingConnection.this.queueLastUsed.remove(this);
                        queueRemoved = QueueCachingConnection.this.queues.remove(qk) != null;
                    }
                    if (queueRemoved) {
                        removeCachedQueueEntry(qk, c);
                        delegateQ.forceClose();
                    }
                }

                @Override
                public String toString() {
                    return new StringBuilder("Cached Queue (").append(delegateQ.toString()).append(")").toString();
                }
            };

            // The handle is added to this connection's cache and then to the pool index, so borrow
            // with a queue key can later find this connection.
            synchronized (this.queueLock) {
                this.queues.put(qk, q);
            }

            addCachedQueueEntry(qk, this);

            return q;
        }

        /**
         * On reason 2017 only, it force-closes every idle cached handle on this connection and
         * retries the open once. Any other reason, or a failure of the retry or of a close, is
         * thrown to the caller.
         */
        private Queue accessQueue(final String qName, final int openOptions, final String qMgr) throws MQException {
            Queue newQ = null;
            try {
                newQ = super.getQueue(qName, openOptions, qMgr);
            } catch (final MQException mqe) {
                if (mqe.getReason() != 2017) {
                    throw mqe;
                }
                // Must close a queue on this connection.
                synchronized (QueueCachingPool.this.poolLock) {
                    synchronized (this.queueLock) {
                        // Copies the keys because forceClose removes each handle from
                        // queueLastUsed. Handles in use are not in that map and stay open.
                        for (final Queue pq : this.queueLastUsed.keySet().toArray(new Queue[this.queueLastUsed.size()])) {
                            pq.forceClose();
                        }
                    }
                }
                newQ = super.getQueue(qName, openOptions, qMgr);
            }
            return newQ;
        }
    };

    /**
     * parameters is set first because the executor choice reads it. Core connections are created
     * last because a caching connection's constructor schedules work on maintenanceExecutor. If
     * that fails, the executor is shut down so its thread does not outlive the failed constructor.
     */
    public QueueCachingPool(final ThrowingFactory<Connection, MQException> connectionFactory, final MQConnectionPoolParameters parameters) throws MQException {

        this.parameters = parameters;

        this.connectionFactory = decorateFactory(connectionFactory);

        // Will be null if no connection or queue maintenance
        this.maintenanceExecutor = createMaintenanceExecutor();
        // When connection maintenance is enabled and the executor exists, this schedules the scan
        // of availableConnections under poolLock, capped by connectionsCleanUp. Immediate
        // maintenance alone does not create an executor; release handles that case.
        if (this.maintenanceExecutor != null && parameters.connectionMaintenanceEnabled) {
            this.maintenanceExecutor.scheduleWithFixedDelay(
                    new MaintenanceTask<Connection>(this.poolLock, this.availableConnections, parameters.connectionMaintenance.unit.toMillis(parameters.connectionMaintenance.expiry), QueueCachingPool.CLOSE_CONNECTION, this.connectionsCleanUp),
                    parameters.connectionMaintenance.period,
                    parameters.connectionMaintenance.period,
                    parameters.connectionMaintenance.unit);
        }

        try {
            createCoreConnections();
        } catch (final MQException mqe) {
            if (this.maintenanceExecutor != null) {
                this.maintenanceExecutor.shutdownNow();
            }
            throw mqe;
        }
    }

    /**
     * Creates a single-thread executor only for periodic connection maintenance, or for queue
     * maintenance when queues are cached; otherwise returns null.
     */
    private ScheduledExecutorService createMaintenanceExecutor() {
        if ((this.parameters.connectionMaintenanceEnabled && !this.parameters.connectionMaintenance.isImmediate()) ||
                (this.parameters.queueMaintenanceEnabled && this.parameters.cacheQueues)) {
            return Executors.newScheduledThreadPool(1, new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable r) {
                    return new Thread(r, new StringBuilder("MQ-Pool-Maintenance-").append(QueueCachingPool.this.poolId).toString());
                }
            });
        }
        else {
            return null;
        }
    }

    /**
     * Connections are not registered here; borrow adds each new one to allConnections.
     */
    private ThrowingFactory<Connection, MQException> decorateFactory(final ThrowingFactory<Connection, MQException> connectionFactory) {
        return new ThrowingFactory<Connection, MQException>() {
            @Override
            public Connection newInstance() throws MQException {
                final Connection c = connectionFactory.newInstance();
                if (QueueCachingPool.this.parameters.cacheQueues) {
                    return new QueueCachingConnection(c);
                }
                else {
                    return new QueueClosingConnection(c);
                }
            }
        };
    }

    /**
     * Takes an idle connection if any exist, in HashMap iteration order, otherwise creates one.
     * Creation happens outside poolLock, and the new connection is registered afterwards.
     */
    @Override
    public Connection borrow() throws MQException {

        synchronized (this.poolLock) {
            if (this.isShutdown) {
                throw new IllegalStateException("The MQ connection pool is no longer active");
            }

            if (this.availableConnections.size() != 0) {
                final Iterator<Connection> iterator = this.availableConnections.keySet().iterator();
                final Connection ret = iterator.next();
                iterator.remove();
                return ret;
            }
        }

        final Connection c = this.connectionFactory.newInstance();
        synchronized (this.poolLock) {
            this.allConnections.add(c);
        }
        return c;
    }

    /**
     * Looks through connections that already hold a handle for this queue key;
     * availableConnections.remove returns non-null only for one that is idle, which both picks it
     * and marks it borrowed.
     */
    @Override
    public Connection borrow(final String queueName, final int openOptions, final String qMgr) throws MQException {
        final QueueKey qk = QueueKey.get(queueName, openOptions, qMgr);

        synchronized (this.poolLock) {
            final List<Connection> conns = this.existingQueues.get(qk);
            if (conns != null) {
                for (final Connection c : conns) {
                    if (this.availableConnections.remove(c) != null) {
                        return c;
                    }
                }
            }
            // borrow() re-enters poolLock, so any new connection here is created while the lock is
            // held.
            return borrow();
        }
    }

    /**
     * After shutdown this is ignored, and connections unknown to the pool are logged and left
     * open. With immediate maintenance, a connection is closed when the pool has more than
     * corePoolSize. For example, with a core of 2 and 3 open, the released one is closed and the
     * count drops to 2. Otherwise it is stamped as idle.
     */
    @Override
    public void release(final Connection c) {
        synchronized (this.poolLock) {

            if (this.isShutdown) {
                return;
            }

            if (!this.allConnections.contains(c)) {
                // Don't allow the addition of the connection to the pool - it won't be closed if the
                // pool is shut down.

                logger.log(Level.INFO, "MQ connection pool asked to release a connection that is not recognised as being from the pool." +
                        " Either the connection never came from the pool or the pool has been invalidated after the connection was borrowed." +
                        " Ignoring the request and not shutting down the connection.");
            } else if (this.parameters.connectionMaintenanceEnabled && this.parameters.connectionMaintenance.isImmediate() && this.allConnections.size() > this.parameters.corePoolSize) {
                // Immediate maintenance - close connections when they are returned, if they are not
                // part of the core connections of the pool.
                try {
                    c.close();
                } catch (final MQException mqe) {
                    logger.log(Level.WARNING,
                            "Failed to close a Connection", mqe);
                }
            }
            else if (this.availableConnections.put(c, System.currentTimeMillis()) != null) {
                // A connection already in availableConnections means a double release; put has
                // already refreshed its timestamp before this throws.
                throw new IllegalStateException(new StringBuilder("The Connection ").append(c).append(" has already been released").toString());
            }
        }
    }

    /**
     * Marks the pool shut down, stops maintenance tasks, and closes every tracked connection,
     * whether borrowed or idle.
     */
    @Override
    public void close() {
        synchronized (this.poolLock) {
            this.isShutdown = true;

            if (this.maintenanceExecutor != null) {
                this.maintenanceExecutor.shutdownNow();
            }
            // Iterates over a copy because each close removes the connection from allConnections.
            for (final Connection c : this.allConnections.toArray(new Connection[this.allConnections.size()])) {
                try {
                    // Removes itself from the maps when it closes.
                    c.close();
                } catch (final MQException mqe) {
                    logger.log(Level.WARNING,
                            "Failed to close a Queue", mqe);
                }
            }
        }
    }

    /**
     * Closes every tracked connection but leaves the pool usable; later borrows create fresh ones.
     * Connections borrowed before this are no longer tracked, so releasing them takes the
     * not-recognised branch.
     */
    @Override
    public void invalidate() {
        synchronized (this.poolLock) {
            for (final Connection c : this.allConnections.toArray(new Connection[this.allConnections.size()])) {
                try {
                    // Removes itself from the maps when it closes.
                    c.close();
                } catch (final MQException mqe) {
                    logger.log(Level.FINE, "Failed to close a Connection when invalidating the pool.", mqe);
                }
            }

            // Closing caching connections already removes their index entries through forceClose;
            // clearing drops any that remain.
            this.existingQueues.clear();
        }
    }

    /**
     * The list for a key is created on first use and holds one element per connection that has a
     * handle for that key.
     */
    private void addCachedQueueEntry(final QueueKey qk, final Connection c) {
        synchronized (this.poolLock) {
            List<Connection> connections = this.existingQueues.get(qk);
            if (connections == null) {
                connections = new LinkedList<>();
                this.existingQueues.put(qk, connections);
            }
            connections.add(c);
        }
    }

    /**
     * Expects an entry for qk to exist, as it does when forceClose has just removed the handle
     * from its connection's cache. A list of one element is dropped with its key rather than left
     * empty.
     */
    private void removeCachedQueueEntry(final QueueKey qk, final Connection c) {
        synchronized (this.poolLock) {
            final List<Connection> conns = this.existingQueues.get(qk);
            if (conns.size() == 1) {
                this.existingQueues.remove(qk);
            } else {
                conns.remove(c);
            }
        }
    }


    /**
     * Returns pool metrics representing the time at which a copy was taken. The
     * metrics will not be updated after they are created.
     *
     * @return the metrics for this pool that relate to the queue cache.
     */
    PoolMetrics getPoolMetrics() {
        // The count sums handles across connections. For example, key A on 2 connections and key B
        // on 1 gives 3, whereas cachedQueuesCount counts keys and gives 2.
        synchronized (this.poolLock) {
            int queues = 0;

            for (final Collection<?> l : this.existingQueues.values()) {
                queues += l.size();
            }

            return new PoolMetrics(this.allConnections.size(), this.availableConnections.size(), queues);
        }
    }

    /**
     * An immutable snapshot of the pool's counts, taken under poolLock.
     */
    static class PoolMetrics {
        final int cachedConnections;
        final int availableConnections;
        final int cachedQueues;

        private PoolMetrics(final int cachedConnections, final int availableConnections, final int cachedQueues) {
            this.cachedConnections = cachedConnections;
            this.availableConnections = availableConnections;
            this.cachedQueues = cachedQueues;
        }
    }

    /**
     * Borrows corePoolSize connections without releasing any in between, so each borrow creates a
     * new one. Releasing them afterwards makes them idle, and since the count then equals
     * corePoolSize, immediate maintenance does not close them. If, say, the third of 3 fails, the
     * first two are closed and the error is rethrown.
     */
    private void createCoreConnections()
            throws MQException {
        final List<Connection> connections = new ArrayList<>();
        try {
            for (int i = 0; i < this.parameters.corePoolSize; i++) {
                connections.add(borrow());
            }
        } catch(final MQException mqe) {
            for (final Connection c : connections) {
                try {
                    c.close();
                } catch (final MQException mqe2) {
                    logger.log(Level.WARNING,
                            "Could not close connection after failing to open pool", mqe2);
                }
            }
            throw mqe;
        }

        for (final Connection c : connections) {
            release(c);
        }
    }

    /**
     * Counts both borrowed and idle connections.
     */
    int allConnectionsCount() {
        synchronized (this.poolLock) {
            return this.allConnections.size();
        }
    }

    /**
     * Counts distinct queue keys, not handles.
     */
    int cachedQueuesCount() {
        synchronized (this.poolLock) {
            return this.existingQueues.size();
        }
    }

    /**
     * Reads all three counts from one snapshot so they are consistent with each other.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        final PoolMetrics pm = getPoolMetrics();
        sb.append(getClass().getName());
        sb.append(": ");
        sb.append("c=");
        sb.append(pm.cachedConnections);
        sb.append(", ");
        sb.append("a=");
        sb.append(pm.availableConnections);
        sb.append(", ");
        sb.append("q=");
        sb.append(pm.cachedQueues);
        return sb.toString();
    }
}
