/*
 * Stand-in for the vendor client's open queue: put (message id and put time assigned, context
 * kept only with SET_ALL_CONTEXT), get with id matching, waits (interruptible) and browse cursors,
 * and truncation.
 */
package com.ibm.mq;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class MQQueue {

    private static final SecureRandom RANDOM = new SecureRandom();

    public String name;
    public int closeOptions;
    private final MQQueueManager qm;
    private final LocalQueueManagers.Q target;
    private final boolean input;
    private int browsed = -1;
    /** Set when the queue is an alias of a topic: puts are published on this topic string. */
    String topicString;
    private boolean open = true;

    MQQueue(MQQueueManager qm, String name, LocalQueueManagers.Q target, boolean input) {
        this.qm = qm;
        this.name = name;
        this.target = target;
        this.input = input;
    }

    public String getName() {
        return name;
    }

    public void setCloseOptions(int options) {
        closeOptions = options;
    }

    private void check() throws MQException {
        qm.check();
        if (!open) {
            throw new MQException(MQException.MQCC_FAILED, 2019, this);
        }
    }

    public void put(MQMessage message) throws MQException {
        put(message, new MQPutMessageOptions());
    }

    public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
        check();
        if ((pmo.options & 64) != 0 || Arrays.equals(message.messageId, new byte[24])) {
            byte[] id = new byte[24];
            RANDOM.nextBytes(id);
            message.messageId = id;
        }
        if ((pmo.options & 128) != 0) {
            byte[] id = new byte[24];
            RANDOM.nextBytes(id);
            message.correlationId = id;
        }
        if (!message.replyToQueueName.trim().isEmpty() && message.replyToQueueManagerName.trim().isEmpty()) {
            message.replyToQueueManagerName = qm.name;
        }
        // Default context here sets the user, application type, name, time and origin data but
        // never touches accountingToken, and the put application name is a fixed text, unlike the
        // real queue manager, which records the putting program's own name.
        if ((pmo.options & 2048) == 0) {
            if ((pmo.options & 1024) == 0) {
                message.userId = qm.userId;
                message.applicationIdData = "";
            }
            message.putApplicationType = 28;
            message.putApplicationName = "java stand-in";
            message.putDateTime = new GregorianCalendar();
            message.applicationOriginData = "";
        } else if (message.putDateTime == null) {
            message.putDateTime = new GregorianCalendar();
        }
        MQMessage copy = duplicate(message);
        java.util.List<LocalQueueManagers.Q> stores;
        if (topicString != null) {
            stores = QueueManagerExits.subscribers(qm.manager, topicString);
        } else {
            stores = QueueManagerExits.destinations(qm.manager, name.trim(), target, copy);
            for (LocalQueueManagers.Q rec : QueueManagerExits.interceptors(qm.manager, name.trim())) {
                MQMessage recorded = duplicate(copy);
                recorded.properties().put(QueueManagerExits.ORIGINAL_QUEUE, name.trim());
                store(rec, recorded);
            }
            for (LocalQueueManagers.Q obs : QueueManagerExits.observers(qm.manager, name.trim())) {
                store(obs, QueueManagerExits.observation(name.trim(), copy));
            }
        }
        for (LocalQueueManagers.Q q : stores) {
            store(q, copy);
        }
    }

    private static MQMessage duplicate(MQMessage message) {
        MQMessage copy = new MQMessage();
        copyDescriptor(message, copy);
        copy.setContents(message.contents());
        copy.properties().putAll(message.properties());
        return copy;
    }

    private static void store(LocalQueueManagers.Q q, MQMessage md) {
        synchronized (q) {
            q.messages.add(new LocalQueueManagers.Stored(md));
            q.notifyAll();
        }
    }

    public void get(MQMessage message) throws MQException {
        get(message, new MQGetMessageOptions());
    }

    public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException {
        get(message, gmo, Integer.MAX_VALUE);
    }

    /**
     * Syncpoint options are never read, so a destructive get removes the message at once and
     * backoutCount never rises; the real queue manager holds it in a unit of work until commit or
     * backout. Messages also come back strictly in arrival order, with priority and expiry
     * ignored.
     */
    public void get(MQMessage message, MQGetMessageOptions gmo, int maxLength) throws MQException {
        check();
        boolean browseFirst = (gmo.options & 16) != 0;
        boolean browse = browseFirst || (gmo.options & 32) != 0;
        boolean wait = (gmo.options & 1) != 0;
        long deadline = gmo.waitInterval < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + gmo.waitInterval;
        synchronized (target) {
            while (true) {
                LocalQueueManagers.Stored found = null;
                for (Iterator<LocalQueueManagers.Stored> it = target.messages.iterator(); it.hasNext();) {
                    LocalQueueManagers.Stored s = it.next();
                    if (browse && !browseFirst && s.seq <= browsed || !matches(s.md, message, gmo.matchOptions)) {
                        continue;
                    }
                    found = s;
                    break;
                }
                if (found != null) {
                    byte[] data = found.md.contents();
                    boolean truncated = data.length > maxLength;
                    if (truncated && (gmo.options & 64) == 0) {
                        message.originalLength = data.length;
                        throw new MQException(MQException.MQCC_WARNING, 2080, this);
                    }
                    if (browse) {
                        browsed = found.seq;
                    } else {
                        target.messages.remove(found);
                    }
                    copyDescriptor(found.md, message);
                    message.originalLength = data.length;
                    message.setContents(truncated ? Arrays.copyOf(data, maxLength) : data);
                    message.properties().clear();
                    message.properties().putAll(found.md.properties());
                    if (truncated) {
                        throw new MQException(MQException.MQCC_WARNING, 2079, this);
                    }
                    return;
                }
                long left = deadline - System.currentTimeMillis();
                if (!wait || left <= 0) {
                    throw new MQException(MQException.MQCC_FAILED, 2033, this);
                }
                try {
                    target.wait(Math.min(left, 200));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new MQException(MQException.MQCC_FAILED, 2195, this);
                }
                check();
            }
        }
    }

    private static boolean matches(MQMessage md, MQMessage wanted, int options) {
        return ((options & 1) == 0 || isNone(wanted.messageId) || Arrays.equals(md.messageId, wanted.messageId))
                && ((options & 2) == 0 || isNone(wanted.correlationId) || Arrays.equals(md.correlationId, wanted.correlationId))
                && ((options & 4) == 0 || isNone(wanted.groupId) || Arrays.equals(md.groupId, wanted.groupId))
                && ((options & 8) == 0 || md.messageSequenceNumber == wanted.messageSequenceNumber)
                && ((options & 16) == 0 || md.offset == wanted.offset);
    }

    private static boolean isNone(byte[] id) {
        return id == null || Arrays.equals(id, new byte[id.length]);
    }

    static void copyDescriptor(MQMessage from, MQMessage to) {
        to.messageId = from.messageId.clone();
        to.correlationId = from.correlationId.clone();
        to.groupId = from.groupId.clone();
        to.accountingToken = from.accountingToken.clone();
        to.report = from.report;
        to.messageType = from.messageType;
        to.expiry = from.expiry;
        to.feedback = from.feedback;
        to.encoding = from.encoding;
        to.characterSet = from.characterSet;
        to.format = from.format;
        to.priority = from.priority;
        to.persistence = from.persistence;
        to.backoutCount = from.backoutCount;
        to.replyToQueueName = from.replyToQueueName;
        to.replyToQueueManagerName = from.replyToQueueManagerName;
        to.userId = from.userId;
        to.applicationIdData = from.applicationIdData;
        to.putApplicationType = from.putApplicationType;
        to.putApplicationName = from.putApplicationName;
        to.putDateTime = from.putDateTime;
        to.applicationOriginData = from.applicationOriginData;
        to.messageSequenceNumber = from.messageSequenceNumber;
        to.offset = from.offset;
        to.messageFlags = from.messageFlags;
    }

    /**
     * closeOptions is never read, and a dynamic queue is dropped whenever any handle to it closes
     * while no input handle stays open, whatever close options the real client would need to
     * delete it.
     */
    public void close() throws MQException {
        if (!open) {
            return;
        }
        open = false;
        synchronized (target) {
            if (input) {
                target.inputOpens--;
                target.exclusive = false;
            }
            if (target.dynamic && target.inputOpens <= 0) {
                qm.manager.queues.remove(target.name);
            }
        }
    }

}
