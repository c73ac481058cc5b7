// Stands in for the event broker server behind the client library (COM.activesw.api.client, not served): one
// broker per host:port and broker name, in this JVM. It keeps clients by id and group, the event types used,
// subscriptions (an event type; filters are refused), a queue per client, and counts what passes for the
// admin statistics. restart() drops every connection as a broker restart does.
package COM.activesw.api.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BrokerServer {
    private static final Map<String, BrokerServer> SERVERS = new HashMap<String, BrokerServer>();

    final String hostPort;
    final String name;
    final Map<String, ClientState> clients = new LinkedHashMap<String, ClientState>();
    final Map<String, Stats> groups = new LinkedHashMap<String, Stats>();
    final Map<String, Stats> types = new LinkedHashMap<String, Stats>();
    final Stats total = new Stats();
    private long sequence;
    private long clientSequence;

    private BrokerServer(String hostPort, String name) {
        this.hostPort = hostPort;
        this.name = name;
    }

    /** The broker at host[:port] (port 6849 if not given) of that name; made on first use. */
    public static synchronized BrokerServer get(String hostPort, String brokerName) {
        String key = hostPort(hostPort) + "/" + (brokerName == null ? "" : brokerName);
        BrokerServer s = SERVERS.get(key);
        if (s == null) {
            s = new BrokerServer(hostPort(hostPort), brokerName);
            SERVERS.put(key, s);
        }
        return s;
    }

    static String hostPort(String hostPort) {
        String hp = hostPort.trim().toLowerCase();
        return hp.indexOf(':') < 0 ? hp + ":6849" : hp;
    }

    /** Drops every connection; clients whose descriptor asks for it connect again at once. */
    public void restart() {
        List<BrokerClient> sessions = new ArrayList<BrokerClient>();
        synchronized (this) {
            for (ClientState c : new ArrayList<ClientState>(clients.values())) {
                sessions.addAll(c.sessions);
                c.sessions.clear();
                dropIfDone(c);
            }
        }
        for (BrokerClient s : sessions) {
            s.connected = false;
            s.connectionChanged(1);
        }
        for (BrokerClient s : sessions) {
            if (s.descriptor != null && s.descriptor.automaticReconnect) {
                synchronized (this) {
                    s.state = attach(s.state.id, s.state.group, s.state.app, s);
                }
                s.connected = true;
                s.connectionChanged(2);
            }
        }
    }

    static final class Stats {
        int published;
        int delivered;
        int queued;
        int retrieved;
        Date lastPublish;
        Date lastDelivery;
        Date lastQueue;
        Date lastRetrieve;
        long queueHighest;
        Date queueHighestTime;
        int subscriptions;
    }

    static final class ClientState {
        String id;
        String group;
        String app;
        final Stats stats = new Stats();
        final Map<Integer, String> subscriptions = new LinkedHashMap<Integer, String>();
        final List<BrokerClient> sessions = new ArrayList<BrokerClient>();
        final ArrayDeque<BrokerEvent> queue = new ArrayDeque<BrokerEvent>();
        long queueBytes;
    }

    Stats group(String g) {
        Stats s = groups.get(g);
        if (s == null) {
            s = new Stats();
            groups.put(g, s);
        }
        return s;
    }

    Stats type(String t) {
        Stats s = types.get(t);
        if (s == null) {
            s = new Stats();
            types.put(t, s);
        }
        return s;
    }

    /** Life cycle of a group: the admin group keeps its clients' state, other groups end it with the connection. */
    int lifeCycle(String group) {
        // The life cycle here is fixed by the group's name, with only "admin" keeping its clients'
        // state; a real broker reads it from the life cycle setting configured on each client
        // group.
        return "admin".equals(group) ? 0 : 1;
    }

    synchronized ClientState connect(String id, String group, String app, BrokerClient session) throws BrokerException {
        if (id == null) {
            id = "#" + (++clientSequence);
        }
        ClientState c = clients.get(id);
        if (c != null && !c.sessions.isEmpty() && (session.descriptor == null || !session.descriptor.connectionShare)) {
            throw new BrokerClientExistsException("Client " + id + " exists on broker " + name);
        }
        return attach(id, group, app, session);
    }

    synchronized ClientState reconnect(String id, BrokerClient session) throws BrokerException {
        ClientState c = clients.get(id);
        if (c == null) {
            throw new BrokerException("Client " + id + " does not exist on broker " + name);
        }
        return attach(id, c.group, c.app, session);
    }

    private ClientState attach(String id, String group, String app, BrokerClient session) {
        ClientState c = clients.get(id);
        if (c == null) {
            c = new ClientState();
            c.id = id;
            c.group = group;
            c.app = app;
            clients.put(id, c);
            group(group);
        }
        c.sessions.add(session);
        return c;
    }

    synchronized void disconnect(ClientState c, BrokerClient session, boolean destroy) {
        c.sessions.remove(session);
        if (destroy) {
            clients.remove(c.id);
            unsubscribeAll(c);
        } else {
            dropIfDone(c);
        }
    }

    private void dropIfDone(ClientState c) {
        if (c.sessions.isEmpty() && lifeCycle(c.group) == 1) {
            clients.remove(c.id);
            unsubscribeAll(c);
        }
    }

    private void unsubscribeAll(ClientState c) {
        for (String t : c.subscriptions.values()) {
            type(t).subscriptions--;
        }
        c.subscriptions.clear();
    }

    synchronized void subscribe(ClientState c, int id, String eventType, String filter) throws BrokerException {
        // A real broker accepts a filter string on a subscription and delivers only the events
        // that match it; this stub rejects any filter that is not blank.
        if (filter != null && filter.trim().length() > 0) {
            throw new BrokerException("Subscription filters are not supported by this broker: " + filter);
        }
        if (c.subscriptions.put(id, eventType) == null) {
            type(eventType).subscriptions++;
        }
    }

    synchronized void unsubscribe(ClientState c, String eventType) {
        c.subscriptions.values().removeIf(t -> {
            if (t.equals(eventType)) {
                type(t).subscriptions--;
                return true;
            }
            return false;
        });
    }

    /** Publishes (dest null) to each subscriber of the type, or delivers to the client dest. */
    void send(ClientState from, BrokerEvent event, String dest) throws BrokerException {
        event.validate(null);
        List<BrokerClient> wake = new ArrayList<BrokerClient>();
        synchronized (this) {
            Date now = new Date();
            Stats[] senders = {total, from.stats, group(from.group), type(event.typeName)};
            for (Stats s : senders) {
                if (dest == null) {
                    s.published++;
                    s.lastPublish = now;
                } else {
                    s.delivered++;
                    s.lastDelivery = now;
                }
            }
            long seqn = ++sequence;
            for (ClientState c : clients.values()) {
                List<Integer> ids = new ArrayList<Integer>();
                for (Map.Entry<Integer, String> sub : c.subscriptions.entrySet()) {
                    if (sub.getValue().equals(event.typeName)) {
                        ids.add(sub.getKey());
                    }
                }
                if (dest == null ? ids.isEmpty() : !dest.equals(c.id)) {
                    continue;
                }
                BrokerEvent copy = BrokerEvent.unpack(event.toBinData());
                copy.subscriptionIds = ids.stream().mapToInt(Integer::intValue).toArray();
                copy.receiptSeqn = seqn;
                copy.eventId = seqn;
                copy.setUCStringField("_env.pubId", from.id);
                copy.setLongField("_env.pubSeqn", seqn);
                copy.setDateField("_env.enqueueTime", new BrokerDate(java.util.Calendar.getInstance()));
                if (dest != null) {
                    copy.setUCStringField("_env.destId", dest);
                }
                c.queue.add(copy);
                c.queueBytes += copy.toBinData().length;
                for (Stats s : new Stats[] {total, c.stats}) {
                    s.queued++;
                    s.lastQueue = now;
                }
                if (c.queue.size() > c.stats.queueHighest) {
                    c.stats.queueHighest = c.queue.size();
                    c.stats.queueHighestTime = now;
                }
                wake.addAll(c.sessions);
            }
            if (dest != null && !clients.containsKey(dest)) {
                throw new BrokerException("No client " + dest + " on broker " + name);
            }
        }
        for (BrokerClient s : wake) {
            s.dispatchLater();
        }
    }

    /** The next queued event of the client, counted as retrieved; null if none. */
    synchronized BrokerEvent take(ClientState c) {
        BrokerEvent e = c.queue.poll();
        if (e != null) {
            c.queueBytes -= e.toBinData().length;
            c.stats.retrieved++;
            c.stats.lastRetrieve = new Date();
            try {
                e.setDateField("_env.recvTime", new BrokerDate(java.util.Calendar.getInstance()));
            } catch (BrokerException x) {
                throw new IllegalStateException(x);
            }
        }
        return e;
    }
}
