/*
 * Stand-in for the vendor queue manager itself (no part of the client API): named queue managers
 * in this JVM, with local, alias and model queues and dynamic queues made from a model. What an
 * administrator defines with the vendor's tools, a run or test defines here.
 */
package com.ibm.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalQueueManagers {

    static final Map<String, Manager> MANAGERS = new ConcurrentHashMap<>();

    private LocalQueueManagers() {
    }

    /** Defines a queue manager (with SYSTEM.DEFAULT.MODEL.QUEUE and SYSTEM.DURABLE.MODEL.QUEUE) and local queues on it. */
    public static void define(String qmName, String... localQueues) {
        Manager m = MANAGERS.computeIfAbsent(qmName, Manager::new);
        m.queues.putIfAbsent("SYSTEM.DEFAULT.MODEL.QUEUE", new Q("SYSTEM.DEFAULT.MODEL.QUEUE", Q.MODEL, null));
        m.queues.putIfAbsent("SYSTEM.DURABLE.MODEL.QUEUE", new Q("SYSTEM.DURABLE.MODEL.QUEUE", Q.MODEL, null));
        for (String q : localQueues) {
            m.queues.putIfAbsent(q, new Q(q, Q.LOCAL, null));
        }
    }

    /** Defines an alias queue that resolves to the target queue. */
    public static void defineAlias(String qmName, String alias, String target) {
        MANAGERS.get(qmName).queues.put(alias, new Q(alias, Q.ALIAS, target));
    }

    /** Sets the platform the queue manager reports to administration commands (1 z/OS, 3 Unix). */
    public static void setPlatform(String qmName, int platform) {
        MANAGERS.get(qmName).platform = platform;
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
        /** Platform for the administration commands: 1 z/OS, 3 Unix. */
        int platform = 3;
        final Map<String, List<String>> namelists = new LinkedHashMap<>();
        final Map<String, String> namelistAltered = new HashMap<>();
        /** Topic objects: name to topic string. */
        final Map<String, String> topics = new LinkedHashMap<>();
        final Map<String, Sub> subscriptions = new LinkedHashMap<>();

        Manager(String name) {
            this.name = name;
        }
    }

    static final class Q {
        static final int LOCAL = 1, MODEL = 2, ALIAS = 3;
        final String name;
        final int type;
        String target;
        /** For an alias: 1 its target is a queue, 8 a topic. */
        int baseType = 1;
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

    /** A subscription: messages published on the topic string go to the destination queue. */
    static final class Sub {
        final String name;
        final String topicName;
        final String topicString;
        final String destination;
        final byte[] id = new byte[24];

        Sub(String name, String topicName, String topicString, String destination) {
            this.name = name;
            this.topicName = topicName;
            this.topicString = topicString;
            this.destination = destination;
            new java.security.SecureRandom().nextBytes(id);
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
