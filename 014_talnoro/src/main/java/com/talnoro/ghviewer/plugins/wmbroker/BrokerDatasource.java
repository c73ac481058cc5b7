/*
 * A datasource that reads broker connection settings from config, declares a schema with a main
 * source "b" and sub-sources "et", "c" and "cg", each with its counters, then connects through a
 * BrokerWrapper and samples on a timer. prepareDatasource stores the settings and creates the
 * wrapper, and startupDatasource validates them, connects, and schedules a BrokerSampler that is
 * given this object; the getters expose the stored settings and connection. shutdownDatasource
 * cancels the timer and then disconnects. startupDatasource depends on prepareDatasource having
 * run, because it uses the connection and values stored there.
 */
package com.talnoro.ghviewer.plugins.wmbroker;

import com.talnoro.a3.wmbroker.WMBrokerConstants;
import com.talnoro.a3.wmutils.ConfigUtils;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.AbstractDatasource;
import com.talnoro.ghviewer.api.CounterUtils;
import com.talnoro.ghviewer.api.DatasourceException;
import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.ICounter;
import com.talnoro.ghviewer.api.IDatasourceSchema;
import com.talnoro.ghviewer.api.IDatasourceSchemaFactory;
import com.talnoro.ghviewer.plugins.wmbroker.invoke.BrokerWrapper;
import com.talnoro.ghviewer.plugins.wmbroker.invoke.BrokerWrapperFactory;
import com.talnoro.ghviewer.plugins.wmbroker.invoke.DefaultBrokerWrapperFactory;
import com.talnoro.utils.throwable.GHException;

import java.util.Timer;
import java.util.logging.Level;

public class BrokerDatasource extends AbstractDatasource {

    /**
     * Non-final and package-visible, so another wrapper factory can be assigned before
     * prepareDatasource asks it for a connection.
     */
    BrokerWrapperFactory brokerWrapperFactory = new DefaultBrokerWrapperFactory();
    /**
     * Created in prepareDatasource, connected in startupDatasource, and disconnected in
     * shutdownDatasource.
     */
    BrokerWrapper connection;
    /**
     * Seconds between samples; startupDatasource refuses values below 1.
     */
    int sampleRate;
    /**
     * These three name lists come from child configs and are empty arrays whenever getChild yields
     * null.
     */
    String[] clientGroups;
    String[] clients;
    String[] eventTypes;
    String url;
    String broker;
    /**
     * Stays null until a connect succeeds, which is why shutdownDatasource checks it.
     */
    Timer timer;
    String clientId;
    String clientGroup;
    String appName;
    String accessLabelHint;
    /**
     * These defaults match the defaults passed to getBoolean below.
     */
    boolean automaticReconnect = true;
    boolean shareConnection = false;

    
    public void prepareDatasource(Config config) throws ConfigException {
        // Everything here is set only when a url parameter exists. Otherwise every field keeps its
        // prior value, so on a fresh instance sampleRate is still 0 and startupDatasource stops at
        // its first check.
        if (config.getParameters_containsKey("url")) {
            connection = brokerWrapperFactory.createBrokerWrapper();
      
            // With no sample parameter the datasource samples once a second.
            sampleRate = config.getInt("sample", 1);
            
            // The name "client_group" is read here as a child list and again below as a plain
            // parameter; the two are separate values.
            clientGroups = ConfigUtils.saveStringArrayFromChildState(config.getChild("client_group"));
            clients = ConfigUtils.saveStringArrayFromChildState(config.getChild("client"));
            eventTypes = ConfigUtils.saveStringArrayFromChildState(config.getChild("event_type"));
            
            url = config.getString("url");
            broker = config.getString("broker");
            clientId= config.getString("client_id");
            clientGroup = config.getString("client_group");
            appName = config.getString("app_name");
            accessLabelHint = config.getString("access_label_hint");
            automaticReconnect = config.getBoolean("automatic_reconnect", true);
            shareConnection = config.getBoolean("share_connection", false);
        }
    }
    
    public IDatasourceSchema createSchema() throws ConfigException {
        try {
            IDatasourceSchemaFactory factory = getDatasourceSchemaFactory();
            
            // "b" is the main source. Every counter in addBrokerCounters is registered under this
            // id.
            IDatasourceSchema schema = factory.createDatasourceSchema(
                    "b", 
                    "webMethods Broker", 
                    WMBrokerConstants.BROKER_SSID_DESCRIPTION
                    );    
            
            // The sub-source ids "et", "c" and "cg" must match the first argument of each
            // addCounter call in the helper methods.
            schema.addSubSource(
                    "et", 
                    "webMethods Broker Event Type", 
                    WMBrokerConstants.EVENTTYPE_SSID_DESCRIPTION
                    );
            schema.addSubSource(
                    "c", 
                    "webMethods Broker Client", 
                    WMBrokerConstants.CLIENT_SSID_DESCRIPTION
                    );
            schema.addSubSource(
                    "cg", 
                    "webMethods Broker Client Group", 
                    WMBrokerConstants.CLIENTGROUP_SSID_DESCRIPTION
                    );
            
            // Counters are added only after all four sources exist, one helper per source.
            addBrokerCounters(schema);
            addEventTypeCounters(schema);
            addClientCounters(schema);
            addClientGroupCounters(schema);
    
            return schema;
        } catch (DatasourceSchemaException e) {
            String msg = "Failed to create a webMethods Integration Server datasource schema";
            getLOG().log(Level.SEVERE, msg, e);
            throw new ConfigException(msg, e);
        }
    }

    private void addBrokerCounters(IDatasourceSchema schema) throws DatasourceSchemaException {
        // Counter ids are unique only within a source: num_published, for example, is used under
        // "b", "et", "c" and "cg". The name-like counters here take the extra 255 argument.
        ICounter hostCounter = schema.addCounter("b", "host", "Host", "The host of this broker", 4, 255);
        ICounter portCounter = schema.addCounter("b", "port", "Port", "The port of this broker", 0);
        ICounter brokerCounter = schema.addCounter("b", "broker", "Broker Name", "The name of this broker", 4, 255);
        ICounter clientsCounter = schema.addCounter("b", "clients", "Clients", "The number of clients on the broker (connected or not)", 0);
        ICounter eventTypesCounter = schema.addCounter("b", "event_types", "Event Types", "The number of event types installed", 0);
        ICounter published = schema.addCounter("b", "num_published", "Events Published", "The number of events published by all clients", 0);
        ICounter delivered = schema.addCounter("b", "num_delivered", "Events Delivered", "The number of events delivered by all clients", 0);
        ICounter queued = schema.addCounter("b", "num_queued", "Events Queued", "The number of events queued by all clients", 0);
        ICounter tracesPublished = schema.addCounter("b", "num_trace_published", "Traces Published", "The number of trace events published by the broker", 0);
        ICounter retryQueueMaxPublishes = schema.addCounter("b", "max_publishes", "Max Publishes", "Maximum number of publishes", 0);
        ICounter retryQueueMaxEvents = schema.addCounter("b", "max_events", "Max Events", "Maximum number of events", 0);
        ICounter retryQueueNextOpSequenceNum = schema.addCounter("b", "next_sequence", "Next Sequence Number", "Next operation sequence number", 0);
        ICounter retryQueueNumberOfAttempts = schema.addCounter("b", "retry_attempts", "Retry Attempts", "Number of retry attempts", 0);
        ICounter eventLogLength = schema.addCounter("b", "event_log_length", "Event Log Length", "Event log length", 0);
        ICounter retryQueueReservedTotalPublishes = schema.addCounter("b", "reserved_publishes", "Reserved Publishes", "Total number of reserved publishes", 0);
        ICounter retryQueueReservedGuaranteedPublishes = schema.addCounter("b", "guaranteed_publishes", "Guaranteed Publishes", "Number of guaranteed publishes", 0);
        ICounter retryQueueReservedVolatilePublishes = schema.addCounter("b", "volatile_publishes", "Volatile Publishes", "Number of volatile publishes", 0);
        ICounter retryQueueReservedGuaranteedEvents = schema.addCounter("b", "guaranteed_events", "Guaranteed Events", "Number of guaranteed events", 0);
        ICounter retryQueueReservedVolatileEvents = schema.addCounter("b", "volatile_events", "Volatile Events", "Number of volatile events", 0);
        ICounter retryQueueCurrentPublishes = schema.addCounter("b", "current_publishes", "Current Publishes", "Number of current publishes", 0);
        ICounter retryQueueCurrentEvents = schema.addCounter("b", "current_events", "Current Events", "Number of current events", 0);
        ICounter traceNumEventsQueued = schema.addCounter("b", "num_events_queued", "Events In Queue", "Number of events placed in queue", 0);
        ICounter traceLastEventEnqueueTime = schema.addCounter("b", "last_enqueue_time", "Last Event Enqueued", "Time when last event was enqueued", 2);
        ICounter traceQueueLength = schema.addCounter("b", "queue_length", "Queue Length", "Number of events in queue", 0);
        ICounter traceQueueSize = schema.addCounter("b", "queue_size", "Queue Size", "Number of bytes worth of events in queue", 0);
        ICounter traceQueueHighestLength = schema.addCounter("b", "queue_highest_length", "Queue Highest Length", "Highest value of Queue length", 0);
        ICounter traceQueueHighestLengthTime = schema.addCounter("b", "queue_highest_length_time", "Queue Highest Length Time", "Time when Queue Highest Length was last set", 2);

        // The three identity counters (host, port and broker name) get attribute 1669 and then
        // have 32 removed, which gives them a different setting from the 517 used for the name
        // counter of each sub-source.
        CounterUtils.addAttribute(1669, new ICounter[] {hostCounter, portCounter, brokerCounter});
        CounterUtils.removeAttribute(32, new ICounter[] {hostCounter, portCounter, brokerCounter});

        // All 24 remaining broker counters get attribute 6, so with the three above every counter
        // created in this method receives an attribute call. Any new counter needs adding to one
        // of these arrays.
        CounterUtils.addAttribute(6, new ICounter[] {
                clientsCounter, 
                eventTypesCounter, 
                published,
                delivered,
                queued,
                tracesPublished,
                retryQueueMaxPublishes,
                retryQueueMaxEvents,
                retryQueueNextOpSequenceNum,
                retryQueueReservedTotalPublishes,
                retryQueueReservedGuaranteedPublishes,
                retryQueueReservedVolatilePublishes,
                retryQueueReservedGuaranteedEvents,
                retryQueueReservedVolatileEvents,
                retryQueueCurrentPublishes,
                retryQueueCurrentEvents,
                traceNumEventsQueued,
                traceLastEventEnqueueTime,
                traceQueueLength,
                traceQueueSize,
                traceQueueHighestLength,
                traceQueueHighestLengthTime,
                retryQueueNumberOfAttempts,
                eventLogLength
        });
    }
    
    private void addEventTypeCounters(IDatasourceSchema schema) throws DatasourceSchemaException {
        // The event type name is the identity counter of "et"; the other nine counters are
        // per-type values.
        ICounter eventType = schema.addCounter("et", "event_type", "Event Type", "The name of the event type", 4, 255);
        ICounter published = schema.addCounter("et", "num_published", "Events Published", "The number of events of this type published", 0);
        ICounter delivered = schema.addCounter("et", "num_delivered", "Events Delivered", "The number of events of this type delivered", 0);
        ICounter lastPublished = schema.addCounter("et", "last_published", "Last Published", "Time when the last event of this type was published", 2);
        ICounter lastDelivered = schema.addCounter("et", "last_delivered", "Last Delivered", "Time when the last event of this type was delivered", 2);
        ICounter numClientSubscriptions = schema.addCounter("et", "num_subscriptions", "Client Subscriptions", "The number of subscriptions open which include this event type", 0);
        ICounter numForwardsRetrieved = schema.addCounter("et", "num_forwards", "Forwards Received", "The number of events of this type received via forwarding from another broker", 0);
        ICounter lastForwardReceiveTime = schema.addCounter("et", "last_forward", "Last Forward", "Time when the last event of this type was received via forwarding from another broker", 2);
        ICounter numGroupsCanPublish = schema.addCounter("et", "publish_groups", "Publishing Groups", "The number of client groups that can publish this event type", 0);
        ICounter numGroupsCanSubscribe = schema.addCounter("et", "subscribe_groups", "Subscribing Groups", "The number of client groups that can subscribe to this event type", 0);
        
        // As in the client and client group helpers, the single name counter gets 517 and the rest
        // get 6.
        CounterUtils.addAttribute(517, new ICounter[] {eventType});
        
        CounterUtils.addAttribute(6, new ICounter[] {
                        published,
                        delivered,
                        lastPublished,
                        lastDelivered,
                        numClientSubscriptions,
                        numForwardsRetrieved, 
                        lastForwardReceiveTime, 
                        numGroupsCanPublish, 
                        numGroupsCanSubscribe
                        });
    }

    private void addClientCounters(IDatasourceSchema schema) throws DatasourceSchemaException {
        // Client ids identify "c" rows. Counter ids here differ from similar broker ones, for
        // example high_queue_length against queue_highest_length, so they cannot be shared between
        // the two.
        ICounter client = schema.addCounter("c", "client", "Client", "The ID of the client", 4, 255);
        ICounter published = schema.addCounter("c", "num_published", "Events Published", "The number of events published by this client", 0);
        ICounter delivered = schema.addCounter("c", "num_delivered", "Events Delivered", "The number of events delivered by this client", 0);
        ICounter queued = schema.addCounter("c", "num_queued", "Events Queued", "The number of events queued by this client", 0);
        ICounter retrieved = schema.addCounter("c", "num_retrieved", "Events Retrieved", "The number of events retrieved by this client", 0);
        ICounter unacked = schema.addCounter("c", "num_unacked", "Events Unacknowledged", "The number of events unacknowledged by this client", 0);
        ICounter lastPublished = schema.addCounter("c", "last_published", "Last Published", "Time when the last event was published by a member", 2);
        ICounter lastDelivered = schema.addCounter("c", "last_delivered", "Last Delivered", "Time when the last event was delivered by a member", 2);
        ICounter lastQueued = schema.addCounter("c", "last_queued", "Last Queued", "Time when the last event was queued by a member", 2);
        ICounter lastRetrieved = schema.addCounter("c", "last_retrieved", "Last Retrieved", "Time when the last event was retrieved by a member", 2);
        ICounter queueLength = schema.addCounter("c", "queue_length", "Queue Length", "Number of events in the client queue", 0);
        ICounter queueSize = schema.addCounter("c", "queue_size", "Queue Byte Size", "Number of bytes worth of events in the client queue", 0);
        ICounter queueHighestLength = schema.addCounter("c", "high_queue_length", "Queue Highest Length", "Highest value of Queue Length", 0);
        ICounter queueHighestLengthTime = schema.addCounter("c", "high_queue_length_time", "Queue Highest Length Time", "Time when Queue Highest Length was last set", 2);
        
        CounterUtils.addAttribute(517, new ICounter[] {client});

        // All 13 non-identity client counters receive attribute 6.
        CounterUtils.addAttribute(6, new ICounter[] {
                published,
                delivered,
                queued,
                retrieved,
                unacked,
                lastPublished,
                lastDelivered,
                lastQueued,
                lastRetrieved,
                queueLength,
                queueSize,
                queueHighestLength,
                queueHighestLengthTime
                });
    }

    private void addClientGroupCounters(IDatasourceSchema schema) throws DatasourceSchemaException {
        // The client group name is the identity counter of "cg", followed by four per-group
        // values.
        ICounter clientGroupCounter = schema.addCounter("cg", "client_group", "Client Group", "The name of the client group", 4, 255);
        ICounter published = schema.addCounter("cg", "num_published", "Events Published", "The number of events published by member clients", 0);
        ICounter delivered = schema.addCounter("cg", "num_delivered", "Events Delivered", "The number of events delivered by member clients", 0);
        ICounter lastPublished = schema.addCounter("cg", "last_published", "Last Published", "Time when the last event was published by a member", 2);
        ICounter lastDelivered = schema.addCounter("cg", "last_delivered", "Last Delivered", "Time when the last event was delivered by a member", 2);
        
        CounterUtils.addAttribute(517, new ICounter[] {clientGroupCounter});

        CounterUtils.addAttribute(6, new ICounter[] {
                published,
                delivered,
                lastPublished,
                lastDelivered
                });

    }
    
    public void startupDatasource() throws DatasourceException {
        // The checks run in order, sample rate, then url, then broker, and each one reports
        // through onError and returns before any connection attempt is made.
        if (sampleRate < 1) {
            onError("Sample rate must be a positive integer.");
            return;
        }

        if (url == null) {
            onError("No URL supplied.");
            return;
        }

        if (broker == null) {
            onError("No broker name supplied.");
            return;
        }

        try {
            // clientId, clientGroup, appName and accessLabelHint are passed exactly as read from
            // config, whether or not they were present.
            connection.connect(url, broker, clientId, clientGroup, appName,
                    accessLabelHint, automaticReconnect, shareConnection);
        } catch (GHException e) {
            getLOG().log(Level.SEVERE, "Connection failed: " + e.getMessage(), e);
            onError("Connection failed: " + e.getMessage());
            return;
        } catch (Throwable e) {
            getLOG().log(Level.SEVERE, "An unknown error occurred during connection: " + e.getMessage(), e);
            onError("An unknown error occurred during connection: " + e.getMessage());
            return;
        }

        // A single named Timer thread runs all samples for this datasource.
        timer = new Timer("Broker probe");

        BrokerSampler sampler = new BrokerSampler(this);
        // The first sample runs at once, and later ones follow every 1000 * sampleRate
        // milliseconds; for a sample rate of 5 that is every 5000 ms. Because the schedule is
        // fixed-rate, runs that fall behind are made up in quick succession.
        timer.scheduleAtFixedRate(sampler, 0L, 1000 * sampleRate);

        getLOG().fine("Broker datasource running and scheduled to sample every " + this.sampleRate + " seconds.");
    }

    public void shutdownDatasource() throws DatasourceException {
        // Cancelling first stops further samples from being scheduled. A sample that is already
        // running is not interrupted by Timer.cancel.
        if (timer != null) {
            timer.cancel();
        }
        
        try {
            // connection is null when prepareDatasource saw no url, and it is disconnected only
            // while the wrapper reports it as connected.
            if (connection != null) {
                if (connection.isConnected()) {
                    connection.disconnect();
                }
            }
        } catch (Throwable e) {
            // Any failure during disconnect, including unchecked ones, reaches the caller as a
            // DatasourceException.
            throw new DatasourceException("The connection failed during disconnect.", e);
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getURL() {
        return url;
    }

    public String getBroker() {
        return broker;
    }

    /**
     * The stored arrays are returned themselves, not copies, so changes a caller makes show up in
     * this datasource.
     */
    public String[] getClients() {
        return clients;
    }

    public String[] getClientGroups() {
        return clientGroups;
    }

    public String[] getEventTypes() {
        return eventTypes;
    }
    
    /**
     * Returns the wrapper whether or not it is connected; it is null if prepareDatasource found no
     * url.
     */
    public BrokerWrapper getConnection() {
        return connection;
    }
}
