/*
 * Stand-in for the queue-manager-side exits and publish/subscribe engine that the project
 * configures (no part of the client API): on each put, the intercept namelist's triples
 * [pattern, recording queue, queue manager] copy the message to the recording queue with the
 * original queue name as property; the divert rules (namelist rit.divert.rules naming rule
 * namelists [DRT_QUEUE_NAME, stub queue, diverted-message queue, real queue]) route a put on the
 * real queue to the stub and diverted-message queues instead (a message whose id is on the
 * diverted-message queue is a re-put of a diverted original and reaches the real queue); a put
 * on an alias of a topic goes to the destination of every subscription on the topic string.
 * The observation namelist COM.ZALDAREX.OBSERVATION holds triples ["2", pattern, queue]: a put on
 * a matching queue sends that queue a text note of it (qN=, mT=, mP=, rQ=, rQM= lines).
 */
package com.ibm.mq;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class QueueManagerExits {

    static final String ORIGINAL_QUEUE = "com.zaldarex.original.queue.name";

    private QueueManagerExits() {
    }

    /** Where a put on the queue (opened under name, resolving to target) is stored. */
    static List<LocalQueueManagers.Q> destinations(LocalQueueManagers.Manager m, String name,
            LocalQueueManagers.Q target, MQMessage md) {
        List<String[]> rules = new ArrayList<>();
        synchronized (m) {
            List<String> ruleLists = m.namelists.get("rit.divert.rules");
            for (String rule : ruleLists == null ? new ArrayList<String>() : ruleLists) {
                List<String> r = m.namelists.get(rule);
                if (r != null && r.size() == 4 && "DRT_QUEUE_NAME".equals(r.get(0))
                        && (r.get(3).trim().equals(name) || r.get(3).trim().equals(target.name))) {
                    rules.add(r.toArray(new String[0]));
                }
            }
        }
        List<LocalQueueManagers.Q> out = new ArrayList<>();
        for (String[] r : rules) {
            LocalQueueManagers.Q stub = m.queues.get(r[1].trim());
            LocalQueueManagers.Q diverted = m.queues.get(r[2].trim());
            if (stub == null || diverted == null || holds(diverted, md.messageId)) {
                continue;
            }
            out.add(stub);
            out.add(diverted);
        }
        if (out.isEmpty()) {
            out.add(target);
        }
        return out;
    }

    private static boolean holds(LocalQueueManagers.Q q, byte[] messageId) {
        synchronized (q) {
            return q.messages.stream().anyMatch(s -> Arrays.equals(s.md.messageId, messageId));
        }
    }

    /** The recording queues whose intercept pattern matches the queue name. */
    static List<LocalQueueManagers.Q> interceptors(LocalQueueManagers.Manager m, String name) {
        List<LocalQueueManagers.Q> out = new ArrayList<>();
        synchronized (m) {
            for (String list : new String[] {"com.zaldarex.intercept", "COM.ZALDAREX.INTERCEPT"}) {
                List<String> triples = m.namelists.get(list);
                for (int k = 0; triples != null && k + 2 < triples.size(); k += 3) {
                    LocalQueueManagers.Q rec = m.queues.get(triples.get(k + 1).trim());
                    if (rec != null && !rec.name.equals(name) && m.name.equals(triples.get(k + 2).trim())
                            && matches(triples.get(k).trim(), name)) {
                        out.add(rec);
                    }
                }
            }
        }
        return out;
    }

    /** A queue name, "%" (every queue) or "%" + the pattern in base64 ('+' as '.', '=' as '_'). */
    static boolean matches(String encoded, String name) {
        if (!encoded.startsWith("%")) {
            return encoded.equals(name);
        }
        if (encoded.length() == 1) {
            return true;
        }
        String pattern = new String(Base64.getDecoder().decode(encoded.substring(1).replace('.', '+').replace('_', '=')),
                StandardCharsets.US_ASCII);
        return name.matches(Arrays.stream(pattern.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*")));
    }

    /** The destination queues of the subscriptions on the topic string. */
    static List<LocalQueueManagers.Q> subscribers(LocalQueueManagers.Manager m, String topicString) {
        List<LocalQueueManagers.Q> out = new ArrayList<>();
        synchronized (m) {
            for (LocalQueueManagers.Sub s : m.subscriptions.values()) {
                LocalQueueManagers.Q q = m.queues.get(s.destination);
                if (s.topicString.equals(topicString) && q != null) {
                    out.add(q);
                }
            }
        }
        return out;
    }

    /** The observation queues whose pattern matches the queue name. */
    static List<LocalQueueManagers.Q> observers(LocalQueueManagers.Manager m, String name) {
        List<LocalQueueManagers.Q> out = new ArrayList<>();
        synchronized (m) {
            List<String> triples = m.namelists.get("COM.ZALDAREX.OBSERVATION");
            for (int k = 0; triples != null && k + 2 < triples.size(); k += 3) {
                LocalQueueManagers.Q q = m.queues.get(triples.get(k + 2).trim());
                if (q != null && !q.name.equals(name) && matches(triples.get(k + 1).trim(), name)) {
                    out.add(q);
                }
            }
        }
        return out;
    }

    /** The note an observation queue gets of a put on the queue. */
    static MQMessage observation(String queue, MQMessage put) {
        MQMessage note = new MQMessage();
        note.format = "MQSTR   ";
        String text = "qN=" + queue + "\nmT=" + put.messageType + "\nmP=" + put.persistence + "\nrQ=" + put.replyToQueueName.trim()
                + "\nrQM=" + put.replyToQueueManagerName.trim();
        note.setContents(text.getBytes(StandardCharsets.ISO_8859_1));
        return note;
    }
}
