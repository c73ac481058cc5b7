/*
 * Stand-in for the vendor queue manager's command server (no part of the client API): answers the
 * administration (PCF) commands from the state of a queue manager of LocalQueueManagers: the
 * queue manager, queues (inquire, names, create, alter, delete), namelists, topics,
 * subscriptions and ping. Failures come back as responses with completion code 2 and the reason
 * (2085 unknown object, 4001 object exists, 4004 object in use, 2055 queue not empty).
 */
package com.ibm.mq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.ibm.mq.pcf.PCFMessage;

public final class CommandServer {

    private static final int RESPONSE = 2;
    private static final int UNKNOWN_OBJECT = 2085;
    private static final int EXISTS = 4001;
    private static final int IN_USE = 4004;
    private static final int NOT_EMPTY = 2055;
    /** A command this stand-in does not serve. */
    private static final int COMMAND_FAILED = 3008;

    private CommandServer() {
    }

    public static int platform(MQQueueManager qm) {
        return qm.manager.platform;
    }

    /**
     * Commands are answered at once from the in-memory state of a queue manager in this JVM,
     * whereas a real command server receives them as messages on its command queue.
     */
    public static PCFMessage[] execute(MQQueueManager qm, PCFMessage cmd) throws MQException {
        qm.check();
        LocalQueueManagers.Manager m = qm.manager;
        synchronized (m) {
            switch (cmd.getCommand()) {
                case 2: return inquireQueueManager(m, cmd);
                case 8: case 11: return defineQueue(m, cmd);
                case 12: return deleteQueue(m, cmd);
                case 13: return inquireQueues(m, cmd);
                case 18: return inquireQueueNames(m, cmd);
                case 32: case 34: return defineNamelist(m, cmd);
                case 35: return m.namelists.remove(string(cmd, 2010)) == null ? fail(cmd, UNKNOWN_OBJECT) : ok(cmd);
                case 36: return inquireNamelists(m, cmd);
                case 40: return ok(cmd);
                case 172: return createTopic(m, cmd);
                case 173: return m.topics.remove(string(cmd, 2092)) == null ? fail(cmd, UNKNOWN_OBJECT) : ok(cmd);
                case 174: return inquireTopics(m, cmd);
                case 176: return inquireSubscription(m, cmd);
                case 177: return createSubscription(m, cmd);
                case 179: return m.subscriptions.remove(string(cmd, 3152)) == null ? fail(cmd, UNKNOWN_OBJECT) : ok(cmd);
                case 183: return subscriptionIds(m, cmd);
                // Any command code not listed here fails with reason 3008, while a queue manager's
                // command server answers many more administration commands.
                default: return fail(cmd, COMMAND_FAILED);
            }
        }
    }

    private static String string(PCFMessage cmd, int id) {
        Object v = cmd.getParameterValue(id);
        return v == null ? null : v.toString().trim();
    }

    private static int integer(PCFMessage cmd, int id, int otherwise) {
        Object v = cmd.getParameterValue(id);
        return v instanceof Integer ? (Integer) v : otherwise;
    }

    /** A name or a generic name ending in '*'. */
    private static boolean matches(String pattern, String name) {
        return pattern.endsWith("*") ? name.startsWith(pattern.substring(0, pattern.length() - 1)) : pattern.equals(name);
    }

    private static PCFMessage response(PCFMessage cmd) {
        return new PCFMessage(RESPONSE, cmd.getCommand(), 0, 0);
    }

    private static PCFMessage[] ok(PCFMessage cmd) {
        return new PCFMessage[] {response(cmd)};
    }

    private static PCFMessage[] fail(PCFMessage cmd, int reason) {
        return new PCFMessage[] {new PCFMessage(RESPONSE, cmd.getCommand(), MQException.MQCC_FAILED, reason)};
    }

    private static PCFMessage[] inquireQueueManager(LocalQueueManagers.Manager m, PCFMessage cmd) {
        // The reply carries only three parameters, whereas a queue manager answers this inquiry
        // with its full attribute set unless asked for fewer.
        PCFMessage r = response(cmd);
        r.addParameter(2015, m.name);
        r.addParameter(2040, "");
        r.addParameter(32, m.platform);
        return new PCFMessage[] {r};
    }

    private static PCFMessage[] defineQueue(LocalQueueManagers.Manager m, PCFMessage cmd) {
        String name = string(cmd, 2016);
        LocalQueueManagers.Q q = m.queues.get(name);
        if (cmd.getCommand() == 11) {
            if (q != null) {
                return fail(cmd, EXISTS);
            }
            q = new LocalQueueManagers.Q(name, integer(cmd, 20, LocalQueueManagers.Q.LOCAL), string(cmd, 2002));
            m.queues.put(name, q);
        } else if (q == null) {
            return fail(cmd, UNKNOWN_OBJECT);
        } else if (cmd.getParameterValue(2002) != null) {
            q.target = string(cmd, 2002);
        }
        q.baseType = integer(cmd, 193, q.baseType);
        return ok(cmd);
    }

    private static PCFMessage[] deleteQueue(LocalQueueManagers.Manager m, PCFMessage cmd) {
        LocalQueueManagers.Q q = m.queues.get(string(cmd, 2016));
        if (q == null) {
            return fail(cmd, UNKNOWN_OBJECT);
        }
        synchronized (q) {
            if (q.inputOpens > 0) {
                return fail(cmd, IN_USE);
            }
            if (!q.messages.isEmpty() && integer(cmd, 1007, 0) != 1) {
                return fail(cmd, NOT_EMPTY);
            }
            m.queues.remove(q.name);
        }
        return ok(cmd);
    }

    private static PCFMessage[] inquireQueues(LocalQueueManagers.Manager m, PCFMessage cmd) {
        String pattern = string(cmd, 2016);
        List<PCFMessage> out = new ArrayList<>();
        for (LocalQueueManagers.Q q : m.queues.values()) {
            if (!matches(pattern, q.name)) {
                continue;
            }
            // Each reply holds the name, the type and at most two further attributes, and any
            // attribute list named in the command is ignored, unlike a queue manager, which
            // returns the attributes it is asked for.
            PCFMessage r = response(cmd);
            r.addParameter(2016, q.name);
            r.addParameter(20, q.type);
            if (q.type == LocalQueueManagers.Q.LOCAL) {
                synchronized (q) {
                    r.addParameter(17, q.inputOpens);
                    r.addParameter(3, q.messages.size());
                }
            } else if (q.type == LocalQueueManagers.Q.ALIAS) {
                r.addParameter(193, q.baseType);
                r.addParameter(2002, q.target);
            }
            out.add(r);
        }
        return out.isEmpty() ? fail(cmd, UNKNOWN_OBJECT) : out.toArray(new PCFMessage[0]);
    }

    private static PCFMessage[] inquireQueueNames(LocalQueueManagers.Manager m, PCFMessage cmd) {
        String pattern = string(cmd, 2016);
        List<String> names = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (LocalQueueManagers.Q q : m.queues.values()) {
            if (matches(pattern, q.name)) {
                names.add(q.name);
                types.add(q.type);
            }
        }
        PCFMessage r = response(cmd);
        r.addParameter(3011, names.toArray(new String[0]));
        r.addParameter(1261, types.stream().mapToInt(Integer::intValue).toArray());
        return new PCFMessage[] {r};
    }

    private static PCFMessage[] defineNamelist(LocalQueueManagers.Manager m, PCFMessage cmd) {
        String name = string(cmd, 2010);
        boolean exists = m.namelists.containsKey(name);
        if (cmd.getCommand() == 34 && exists) {
            return fail(cmd, EXISTS);
        }
        if (cmd.getCommand() == 32 && !exists) {
            return fail(cmd, UNKNOWN_OBJECT);
        }
        Object names = cmd.getParameterValue(2020);
        m.namelists.put(name, names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList((String[]) names)));
        m.namelistAltered.put(name, new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(new Date()));
        return ok(cmd);
    }

    private static PCFMessage[] inquireNamelists(LocalQueueManagers.Manager m, PCFMessage cmd) {
        String pattern = string(cmd, 2010);
        List<PCFMessage> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : m.namelists.entrySet()) {
            if (matches(pattern, e.getKey())) {
                String[] altered = m.namelistAltered.get(e.getKey()).split(" ");
                PCFMessage r = response(cmd);
                r.addParameter(2010, e.getKey());
                r.addParameter(2020, e.getValue().toArray(new String[0]));
                r.addParameter(2027, altered[0]);
                r.addParameter(2028, altered[1]);
                out.add(r);
            }
        }
        return out.isEmpty() ? fail(cmd, UNKNOWN_OBJECT) : out.toArray(new PCFMessage[0]);
    }

    private static PCFMessage[] createTopic(LocalQueueManagers.Manager m, PCFMessage cmd) {
        String name = string(cmd, 2092);
        if (m.topics.containsKey(name)) {
            return fail(cmd, EXISTS);
        }
        m.topics.put(name, string(cmd, 2094));
        return ok(cmd);
    }

    private static PCFMessage[] inquireTopics(LocalQueueManagers.Manager m, PCFMessage cmd) {
        String pattern = string(cmd, 2092);
        List<PCFMessage> out = new ArrayList<>();
        for (Map.Entry<String, String> e : m.topics.entrySet()) {
            if (matches(pattern, e.getKey())) {
                PCFMessage r = response(cmd);
                r.addParameter(2092, e.getKey());
                r.addParameter(2094, e.getValue());
                out.add(r);
            }
        }
        return out.isEmpty() ? fail(cmd, UNKNOWN_OBJECT) : out.toArray(new PCFMessage[0]);
    }

    private static PCFMessage[] createSubscription(LocalQueueManagers.Manager m, PCFMessage cmd) {
        String name = string(cmd, 3152);
        String topic = string(cmd, 2092);
        if (m.subscriptions.containsKey(name)) {
            return fail(cmd, EXISTS);
        }
        if (!m.topics.containsKey(topic) || !m.queues.containsKey(string(cmd, 3154))) {
            return fail(cmd, UNKNOWN_OBJECT);
        }
        m.subscriptions.put(name, new LocalQueueManagers.Sub(name, topic, m.topics.get(topic), string(cmd, 3154)));
        return ok(cmd);
    }

    private static PCFMessage[] inquireSubscription(LocalQueueManagers.Manager m, PCFMessage cmd) {
        Object id = cmd.getParameterValue(7016);
        for (LocalQueueManagers.Sub s : m.subscriptions.values()) {
            if (id instanceof byte[] ? Arrays.equals((byte[]) id, s.id) : s.name.equals(string(cmd, 3152))) {
                PCFMessage r = response(cmd);
                r.addParameter(3152, s.name);
                r.addParameter(2092, s.topicName);
                r.addParameter(2094, s.topicString);
                r.addParameter(3154, s.destination);
                r.addParameter(7016, s.id);
                return new PCFMessage[] {r};
            }
        }
        return fail(cmd, UNKNOWN_OBJECT);
    }

    /** The ids of the subscriptions on a topic string. */
    private static PCFMessage[] subscriptionIds(LocalQueueManagers.Manager m, PCFMessage cmd) {
        List<PCFMessage> out = new ArrayList<>();
        for (LocalQueueManagers.Sub s : m.subscriptions.values()) {
            if (s.topicString.equals(string(cmd, 2094))) {
                PCFMessage r = response(cmd);
                r.addParameter(7016, s.id);
                out.add(r);
            }
        }
        return out.toArray(new PCFMessage[0]);
    }
}
