// Stands in for the event broker client library's admin client (COM.activesw.api.client, not served): a client
// that reads the in-JVM BrokerServer's statistics, counted from what passed, as events of fields.
package COM.activesw.api.client;

import java.util.Calendar;
import java.util.Date;

public class BrokerAdminClient extends BrokerClient {

    public BrokerAdminClient(String brokerHost, String brokerName, String clientId, String clientGroup, String appName,
            BrokerConnectionDescriptor descriptor) throws BrokerException {
        super(brokerHost, brokerName, clientId, clientGroup, appName, descriptor);
    }

    public void destroy() throws BrokerException {
        close(true);
    }

    public BrokerClientGroupInfo getClientGroupInfo(String group) throws BrokerException {
        synchronized (server) {
            if (!server.groups.containsKey(group)) {
                throw new BrokerException("No client group " + group);
            }
        }
        BrokerClientGroupInfo info = new BrokerClientGroupInfo();
        info.life_cycle = server.lifeCycle(group);
        return info;
    }

    public BrokerEvent getBrokerStats() throws BrokerException {
        synchronized (server) {
            BrokerEvent e = stats("Broker::Stats", server.total);
            e.setIntegerField("numClients", server.clients.size());
            e.setIntegerField("numEventTypes", server.types.size());
            int queued = 0;
            for (BrokerServer.ClientState c : server.clients.values()) {
                queued += c.queue.size();
            }
            e.setIntegerField("numEventsQueued", queued);
            for (String none : new String[] {"numTracesPublished", "retryQueueMaxPublishes", "retryQueueMaxEvents",
                    "retryQueueNextOpSequenceNum", "retryQueueNumberOfAttempts", "retryQueueReservedTotalPublishes",
                    "retryQueueReservedGuaranteedPublishes", "retryQueueReservedVolatilePublishes",
                    "retryQueueReservedGuaranteedEvents", "retryQueueReservedVolatileEvents", "retryQueueCurrentPublishes",
                    "retryQueueCurrentEvents", "traceNumEventsQueued"}) {
                e.setIntegerField(none, 0); // no traces or retry queue pass through this broker
            }
            for (String none : new String[] {"traceQueueLength", "traceQueueByteSize", "traceQueueHighestLength"}) {
                e.setLongField(none, 0);
            }
            return e;
        }
    }

    public BrokerEvent getEventTypeStats(String eventType) throws BrokerException {
        synchronized (server) {
            BrokerServer.Stats s = server.types.get(eventType);
            if (s == null) {
                throw new BrokerException("No event type " + eventType);
            }
            BrokerEvent e = stats("Broker::EventTypeStats", s);
            e.setIntegerField("numClientSubscriptions", s.subscriptions);
            e.setIntegerField("numForwardsReceived", 0); // no territory forwards here
            // Every client group counts as able to publish and subscribe to every type in this
            // stub, whereas the real broker counts only the groups whose permissions allow it.
            e.setIntegerField("numGroupsCanPublish", server.groups.size());
            e.setIntegerField("numGroupsCanSubscribe", server.groups.size());
            return e;
        }
    }

    public BrokerEvent getClientStatsById(String clientId) throws BrokerException {
        synchronized (server) {
            BrokerServer.ClientState c = server.clients.get(clientId);
            if (c == null) {
                throw new BrokerException("No client " + clientId);
            }
            BrokerEvent e = stats("Broker::ClientStats", c.stats);
            e.setIntegerField("numEventsQueued", c.stats.queued);
            e.setIntegerField("numEventsRetrieved", c.stats.retrieved);
            e.setIntegerField("numEventsUnacked", 0); // a callback acknowledges its event as it returns
            date(e, "lastEventQueueTime", c.stats.lastQueue);
            date(e, "lastEventRetrieveTime", c.stats.lastRetrieve);
            e.setLongField("queueLength", c.queue.size());
            e.setLongField("queueByteSize", c.queueBytes);
            e.setLongField("queueHighestLength", c.stats.queueHighest);
            date(e, "queueHighestLengthTime", c.stats.queueHighestTime);
            return e;
        }
    }

    public BrokerEvent getClientGroupStats(String group) throws BrokerException {
        synchronized (server) {
            BrokerServer.Stats s = server.groups.get(group);
            if (s == null) {
                throw new BrokerException("No client group " + group);
            }
            return stats("Broker::ClientGroupStats", s);
        }
    }

    public BrokerEvent getTerritoryStats() throws BrokerException {
        // This stub always throws, as no broker here is in a territory; the real client returns
        // territory statistics for a broker that belongs to one.
        throw new BrokerException("Broker " + server.name + " is not in a territory");
    }

    public BrokerEvent getTerritoryGatewayStats(String territory) throws BrokerException {
        throw new BrokerException("Broker " + server.name + " has no gateway to " + territory);
    }

    private static BrokerEvent stats(String type, BrokerServer.Stats s) throws BrokerException {
        BrokerEvent e = new BrokerEvent(null, type);
        e.setIntegerField("numEventsPublished", s.published);
        e.setIntegerField("numEventsDelivered", s.delivered);
        date(e, "lastEventPublishTime", s.lastPublish);
        date(e, "lastEventDeliveryTime", s.lastDelivery);
        return e;
    }

    private static void date(BrokerEvent e, String name, Date d) throws BrokerException {
        if (d != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            e.setDateField(name, new BrokerDate(cal));
        }
    }
}
