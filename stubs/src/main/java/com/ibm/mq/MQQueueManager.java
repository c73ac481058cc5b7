/*
 * Stand-in for the vendor client's queue-manager connection: connects to a queue manager of
 * LocalQueueManagers by name (host, port and channel in the properties are not used) and opens
 * its queues.
 */
package com.ibm.mq;

import java.net.URL;
import java.util.Hashtable;

public class MQQueueManager {

    public String name;
    final LocalQueueManagers.Manager manager;
    final String userId;
    private final int generation;
    private boolean connected = true;

    public MQQueueManager(String queueManagerName, Hashtable<?, ?> properties) throws MQException {
        String key = queueManagerName == null ? "" : queueManagerName.trim();
        LocalQueueManagers.Manager m = key.isEmpty() && LocalQueueManagers.MANAGERS.size() == 1
                ? LocalQueueManagers.MANAGERS.values().iterator().next()
                : LocalQueueManagers.MANAGERS.get(key);
        if (m == null) {
            throw new MQException(MQException.MQCC_FAILED, 2059, this);
        }
        manager = m;
        name = m.name;
        Object user = properties == null ? null : properties.get("userID");
        userId = user == null ? System.getProperty("user.name") : user.toString();
        generation = m.generation.get();
    }

    /**
     * The CCDT URL is ignored; the connection is found by queue manager name alone.
     */
    public MQQueueManager(String queueManagerName, Hashtable<?, ?> properties, URL ccdt) throws MQException {
        this(queueManagerName, properties);
    }

    void check() throws MQException {
        if (!connected) {
            throw new MQException(MQException.MQCC_FAILED, 2018, this);
        }
        if (generation != manager.generation.get()) {
            throw new MQException(MQException.MQCC_FAILED, 2009, this);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
        return accessQueue(queueName, openOptions, null, null, null);
    }

    /**
     * qmName and alternateUserId are ignored here, so no remote queue resolution or alternate-user
     * authority check takes place.
     */
    public MQQueue accessQueue(String queueName, int openOptions, String qmName, String dynamicName,
            String alternateUserId) throws MQException {
        check();
        LocalQueueManagers.Q q = manager.queues.get(queueName == null ? "" : queueName.trim());
        if (q == null) {
            throw new MQException(MQException.MQCC_FAILED, 2085, this);
        }
        if (q.type == LocalQueueManagers.Q.MODEL) {
            String prefix = dynamicName == null || dynamicName.trim().isEmpty() ? "AMQ.*" : dynamicName.trim();
            String made = prefix.endsWith("*")
                    ? prefix.substring(0, prefix.length() - 1) + String.format("%016X", System.nanoTime() + manager.counter.incrementAndGet())
                    : prefix;
            q = new LocalQueueManagers.Q(made, LocalQueueManagers.Q.LOCAL, null);
            q.dynamic = true;
            manager.queues.put(made, q);
        }
        LocalQueueManagers.Q target = q;
        if (q.type == LocalQueueManagers.Q.ALIAS && q.baseType == 8) {
            String topicString;
            synchronized (manager) {
                topicString = manager.topics.get(q.target);
            }
            if (topicString == null) {
                throw new MQException(MQException.MQCC_FAILED, 2085, this);
            }
            if ((openOptions & (1 | 2 | 4 | 8)) != 0) {
                // a topic alias is opened for output only
                throw new MQException(MQException.MQCC_FAILED, 2045, this);
            }
            MQQueue published = new MQQueue(this, q.name, q, false);
            published.topicString = topicString;
            return published;
        }
        if (q.type == LocalQueueManagers.Q.ALIAS) {
            target = manager.queues.get(q.target);
            if (target == null) {
                throw new MQException(MQException.MQCC_FAILED, 2085, this);
            }
        }
        boolean input = (openOptions & (1 | 2 | 4)) != 0;
        synchronized (target) {
            if (input && (target.exclusive || (openOptions & 4) != 0 && target.inputOpens > 0)) {
                throw new MQException(MQException.MQCC_FAILED, 2042, this);
            }
            if (input) {
                target.inputOpens++;
                target.exclusive = (openOptions & 4) != 0;
            }
        }
        return new MQQueue(this, q.name, target, input);
    }

    /**
     * This only clears the flag, so open queues keep their input counts and exclusive locks and
     * dynamic queues remain, whereas the real client closes every handle of the connection on
     * disconnect.
     */
    public void disconnect() throws MQException {
        connected = false;
    }

    public void close() throws MQException {
        connected = false;
    }
}
