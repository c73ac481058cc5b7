/*
 * Stand-in for the vendor queue manager itself (no part of the client API): named queue managers
 * in this JVM, with local, alias and model queues and dynamic queues made from a model. What an
 * administrator defines with the vendor's tools, a run or test defines here.
 */
package com.ibm.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalQueueManagers {

    static final Map<String, Manager> MANAGERS = new ConcurrentHashMap<>();

    private LocalQueueManagers() {
    }

    /** Defines a queue manager (with SYSTEM.DEFAULT.MODEL.QUEUE) and local queues on it. */
    public static void define(String qmName, String... localQueues) {
        Manager m = MANAGERS.computeIfAbsent(qmName, Manager::new);
        m.queues.putIfAbsent("SYSTEM.DEFAULT.MODEL.QUEUE", new Q("SYSTEM.DEFAULT.MODEL.QUEUE", Q.MODEL, null));
        for (String q : localQueues) {
            m.queues.putIfAbsent(q, new Q(q, Q.LOCAL, null));
        }
    }

    /** Defines an alias queue that resolves to the target queue. */
    public static void defineAlias(String qmName, String alias, String target) {
        MANAGERS.get(qmName).queues.put(alias, new Q(alias, Q.ALIAS, target));
    }

    /** Breaks every connection made so far to the queue manager (reason 2009 on their next call). */
    public static void breakConnections(String qmName) {
        MANAGERS.get(qmName).generation.incrementAndGet();
    }

    /** The number of messages on the queue. */
    public static int depth(String qmName, String queue) {
        Q q = MANAGERS.get(qmName).queues.get(queue);
        synchronized (q) {
            return q.messages.size();
        }
    }

    static final class Manager {
        final String name;
        final Map<String, Q> queues = new ConcurrentHashMap<>();
        final AtomicInteger generation = new AtomicInteger();
        final AtomicInteger counter = new AtomicInteger();

        Manager(String name) {
            this.name = name;
        }
    }

    static final class Q {
        static final int LOCAL = 1, MODEL = 2, ALIAS = 3;
        final String name;
        final int type;
        final String target;
        final List<Stored> messages = new ArrayList<>();
        int inputOpens;
        boolean exclusive;
        boolean dynamic;

        Q(String name, int type, String target) {
            this.name = name;
            this.type = type;
            this.target = target;
        }
    }

    /** A message on a queue: its descriptor and data, kept as put. */
    static final class Stored {
        static final AtomicInteger SEQ = new AtomicInteger();
        final int seq = SEQ.incrementAndGet();
        final MQMessage md;

        Stored(MQMessage md) {
            this.md = md;
        }
    }
}
