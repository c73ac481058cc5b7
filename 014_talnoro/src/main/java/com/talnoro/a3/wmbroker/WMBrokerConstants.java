package com.talnoro.a3.wmbroker;

import com.talnoro.wm.nls.GHMessages;

import java.util.regex.Pattern;

/**
 * List of constants for the WMBroker subsystem. Doesn't need to be an interface
 * but saves typing "public static" all the time.
 */
public interface WMBrokerConstants {

    /** The SSID definition for the Broker that belongs to a group */
    public static final String BROKER_SSID = "b";
    /**
     * Shown to users in place of the short BROKER_SSID.
     */
    public static final String FRIENDLY_BROKER_SSID = "webMethods Broker";
    public static final String BROKER_SSID_DESCRIPTION = GHMessages.WMBrokerConstants_brokerSSIDDescription;

    /** The SSID definition for the broker client that belongs to a group */
    public static final String CLIENT_SSID = "c";
    /**
     * Shown to users in place of the short CLIENT_SSID.
     */
    public static final String FRIENDLY_CLIENT_SSID = "webMethods Broker Client";
    public static final String CLIENT_SSID_DESCRIPTION = GHMessages.WMBrokerConstants_clientSSIDDescription;

    /** The SSID definition for the client group that belongs to a broker */
    public static final String CLIENTGROUP_SSID = "cg";
    /**
     * Shown to users in place of the short CLIENTGROUP_SSID.
     */
    public static final String FRIENDLY_CLIENTGROUP_SSID = "webMethods Broker Client Group";
    public static final String CLIENTGROUP_SSID_DESCRIPTION = GHMessages.WMBrokerConstants_groupSSIDDescription;

    /** The SSID definition for the event type that belongs to a broker */
    public static final String EVENTTYPE_SSID = "et";
    /**
     * Shown to users in place of the short EVENTTYPE_SSID.
     */
    public static final String FRIENDLY_EVENTTYPE_SSID = "webMethods Broker Event Type";
    public static final String EVENTTYPE_SSID_DESCRIPTION = GHMessages.WMBrokerConstants_eventTypeSSIDDescription;

    /* Value keys and descriptions for the Client Group statistics counters */

    /** The friendly SSID name for the client group */
    public static final String COUNTER_CLIENTGROUP_NAME = "client_group";

    /** Number of events published to this client group */
    public static final String COUNTER_CLIENTGROUP_NUM_EVENTS_PUBLISHED = "num_published";

    /** Number of events delivered to this client group */
    public static final String COUNTER_CLIENTGROUP_NUM_EVENTS_DELIVERED = "num_delivered";

    /** Last time an event was published to this client group */
    public static final String COUNTER_CLIENTGROUP_LAST_PUBLISHED = "last_published";

    /** Last time an event was delivered to this client group */
    public static final String COUNTER_CLIENTGROUP_LAST_DELIVERED = "last_delivered";

    /* Value keys and descriptions for the Broker Client statistics counters */

    /** The friendly SSID name for the client */
    public static final String COUNTER_CLIENT_NAME = "client";

    /** Number of events published by this client */
    public static final String COUNTER_CLIENT_NUM_EVENTS_PUBLISHED = "num_published";

    /** Number of events delivered by this client */
    public static final String COUNTER_CLIENT_NUM_EVENTS_DELIVERED = "num_delivered";

    /** Number of events queued to this client */
    public static final String COUNTER_CLIENT_NUM_EVENTS_QUEUED = "num_queued";

    /**
     * Number of events retrieved by client. If client does not belong to an
     * ACL, then this value the same as COUNTER_CLIENT_NUM_EVENTS_QUEUED.
     * However, if the client belongs to an ACL, then this value is the number
     * of queued events that have been fetched at least once (i.e. for example
     * an event was sent to two clients C1 and C2, both belong to same
     * connection. If C1 fetched the event, it will be marked as retrieved. If
     * C2 fetched this event, the count will still be only one, not two. If C1
     * does not acknowledge, the event, it will be redelivered and the retreived
     * count will remain 1. This count will increase if an unretrieved event is
     * fetched.
     */
    public static final String COUNTER_CLIENT_NUM_EVENTS_RETRIEVED = "num_retrieved";

    /** Number of un-acknowledged events for this client */
    public static final String COUNTER_CLIENT_NUM_EVENTS_UNACKED = "num_unacked";

    /** Last time an event was published by this client */
    public static final String COUNTER_CLIENT_LAST_PUBLISHED = "last_published";

    /** Last time an event was delivered by this client */
    public static final String COUNTER_CLIENT_LAST_DELIVERED = "last_delivered";

    /** Last time an event was queued to this client */
    public static final String COUNTER_CLIENT_LAST_QUEUED = "last_queued";

    /** Last time an event was retrieved by this client */
    public static final String COUNTER_CLIENT_LAST_RETRIEVED = "last_retrieved";

    /** Queue length of client, i.e. # of unretrieved events */
    public static final String COUNTER_CLIENT_QUEUE_LENGTH = "queue_length";

    /** Amount of memory used by queue, in bytes */
    public static final String COUNTER_CLIENT_QUEUE_SIZE = "queue_size";

    /**
     * Highest total queue length. It's the maximum amount of unretrieved events
     * (and all events at an 'ACL-level') that the broker has seen queued to
     * this client.
     */
    public static final String COUNTER_CLIENT_QUEUE_HIGHEST_LENGTH = "high_queue_length";

    /**
     * Time at which the client queue reached its highest length.
     */
    public static final String COUNTER_CLIENT_QUEUE_HIGHEST_LENGTH_TIME = "high_queue_length_time";

    /* Value keys and descriptions for the Event Type statistics counters */

    /** The friendly SSID name for the event type */
    public static final String COUNTER_EVENTTYPE_NAME = "event_type";

    /** Number of events published of this event type */
    public static final String COUNTER_EVENTTYPE_NUM_EVENTS_PUBLISHED = "num_published";

    /** Number of events type delivered by this client group */
    public static final String COUNTER_EVENTTYPE_NUM_EVENTS_DELIVERED = "num_delivered";

    /** Last time an event of this type was published */
    public static final String COUNTER_EVENTTYPE_LAST_PUBLISHED = "last_published";

    /** Last time an event of this type was delivered */
    public static final String COUNTER_EVENTTYPE_LAST_DELIVERED = "last_delivered";

    /** Number of requests to subscribe to this event type */
    public static final String COUNTER_EVENTTYPE_NUM_CLIENT_SUBSCRIPTIONS = "num_subscriptions";

    /** Number of forward of events of this type that this broker received */
    public static final String COUNTER_EVENTTYPE_NUM_FORWARDS_RECEIVED = "num_forwards";

    /** Last time an event of this type was forwarded to this broker */
    public static final String COUNTER_EVENTTYPE_LAST_FORWARD = "last_forward";

    /** Number of client groups that publish this type of event */
    public static final String COUNTER_EVENTTYPE_NUM_PUBLISH_GROUPS = "publish_groups";

    /** Number of client groups that subscribe to this type of event */
    public static final String COUNTER_EVENTTYPE_NUM_SUBSCRIBE_GROUPS = "subscribe_groups";

    /* Value keys and descriptions for the Broker statistics counters */

    /** Hostname */
    public static final String COUNTER_BROKER_HOST = "host";

    /** Port */
    public static final String COUNTER_BROKER_PORT = "port";

    /** Broker name */
    public static final String COUNTER_BROKER_NAME = "broker";

    /** Total connected clients */
    public static final String COUNTER_BROKER_CLIENTS = "clients";

    /** Event type in use */
    public static final String COUNTER_BROKER_EVENT_TYPES = "event_types";

    /** Total number of events published */
    public static final String COUNTER_BROKER_NUM_EVENTS_PUBLISHED = "num_published";

    /** Total number of events delivered */
    public static final String COUNTER_BROKER_NUM_EVENTS_DELIVERED = "num_delivered";

    /** Total number of events queued */
    public static final String COUNTER_BROKER_NUM_EVENTS_QUEUED = "num_queued";

    /** Total number of events published as trace events */
    public static final String COUNTER_BROKER_NUM_TRACES_PUBLISHED = "num_trace_published";

    /** Total number of reserved guaranteed publishes */
    public static final String COUNTER_BROKER_RETRY_MAX_PUBLISHES = "max_publishes";

    /** Total number of reserved guaranteed events */
    public static final String COUNTER_BROKER_RETRY_MAX_EVENTS = "max_events";

    /** The next sequence number for retries */
    public static final String COUNTER_BROKER_RETRY_NEXT_SEQUENCE = "next_sequence";

    /** Number of reserved guaranteed event types published. 
     * <ul>
     *     <code>Reserved Publishes = Guaranteed Publishes + Volatile Publishes</code>
     * </ul>
     * This is a 32 bit number. After this number reaches its maximum, it is not reset to 0. When the counter hits
     * the maximum value, it recycles to 0 and continues from there
     */
    public static final String COUNTER_BROKER_RETRY_RESERVED_TOTAL_PUBLISHES = "reserved_publishes";

    /** Number of client retry attempts */
    public static final String COUNTER_BROKER_RETRY_NUM_ATTEMPTS = "retry_attempts";

    /** Guaranteed event log length (number of entries in the log) */
    public static final String COUNTER_BROKER_EVENT_LOG_LENGTH = "event_log_length";

    /** Number of reserved guaranteed events published. */
    public static final String COUNTER_BROKER_RETRY_RESERVED_GUARANTEED_PUBLISHES = "guaranteed_publishes";

    /** Number of reserved volatile events published. */
    public static final String COUNTER_BROKER_RETRY_RESERVED_VOLATILE_PUBLISHES = "volatile_publishes";
    

    /** Number of reserved guaranteed events. 
     * <ul>
     *     <code>Reserved Events = Guaranteed Events + Volatile Events</code>
     * </ul>
     * 
     */
	public static final String COUNTER_BROKER_RETRY_RESERVED_GUARANTEED_EVENTS = "guaranteed_events";
    
    /** Number of reserved volatile events. */
	public static final String COUNTER_BROKER_RETRY_RESERVED_VOLATILE_EVENTS = "volatile_events";
    
    /** Current number of reserved guaranteed publishes. */
    public static final String COUNTER_BROKER_RETRY_CURRENT_PUBLISHES = "current_publishes";

    /** Current number of reserved guaranteed events. */
    public static final String COUNTER_BROKER_RETRY_CURRENT_EVENTS = "current_events";

    /* Value keys and descriptions for the Trace event queue statistics counters */

    /** Number of events currently in trace queue */
    public static final String COUNTER_BROKER_TRACE_NUM_EVENTS_QUEUED = "num_events_queued";

    /** Time of last enqueue of a trace event */
    public static final String COUNTER_BROKER_TRACE_LAST_EVENT_ENQUEUE_TIME = "last_enqueue_time";

    /** Trace event queue length */
    public static final String COUNTER_BROKER_TRACE_QUEUE_LENGTH = "queue_length";

    /** Trace event queue size in bytes */
    public static final String COUNTER_BROKER_TRACE_QUEUE_SIZE = "queue_size";

    /** Trace queue highest length */
    public static final String COUNTER_BROKER_TRACE_QUEUE_HIGHEST_LENGTH = "queue_highest_length";

    /** Time of the trace queue highest length */
    public static final String COUNTER_BROKER_TRACE_QUEUE_HIGHEST_LENGTH_TIME = "queue_highest_length_time";

    /**
     * This is a deprecated field that there is only to handle backwards
     * deserialization of the Broker transport
     */
    public static final String SAMPLE = "sample";

    /** Deprecated field when strings were stored in length-1 arrays */
    public static final String LENGTH = "length";

    /** Field denoting the URL of the brokers host */
    public static final String URL = "url";

    /** Field denoting the name of the broker to connect to */
    public static final String BROKER = "broker";

    /** Field denoting the Client ID of the broker */
    public static final String CLIENT_ID = "client_id";

    /** Field denoting the Group ID of the broker */
    public static final String CLIENT_GROUP = "client_group";

    /** Field denoting an application name for this client */
    public static final String APP_NAME = "app_name";

    /** Field denoting which access label to use if the user has more than one */
    public static final String ACCESS_LABEL_HINT = "access_label_hint";

    /** Whether to attempt retries */
    public static final String AUTOMATIC_RECONNECT = "automatic_reconnect";

    /** Whether to share the connection */
    public static final String SHARE_CONNECTION = "share_connection";

    /** Whether to share the connection state */
    public static final String SHARE_CONNECTION_STATE = "share_connection_state";

    /**
     * A flag defining if the message listeners (Sync & Async) have to process
     * messages in the order they are received over the wire.
     */
    public static final String ENFORCE_EVENT_ORDERING = "enforce_event_ordering";

    /** Field denoting the event type */
    public static final String EVENT_TYPE = "eventType";

    /** Field denoting whether to publish the event */
    public static final String PUBLISH = "publish";

    /** Field denoting the destination of direct event */
    public static final String DEST_CLIENT = "destClient";

    /** Field denoting an event filter */
    public static final String FILTER = "filter";

    /** Whether to create envelope fields */
    public static final String INCLUDE_ENVELOPE = "envelope";

    /** Key used to inject or retrieve a field mapping to an object type */
    public static final String TYPE_NAME = "__typeName";
    
    /**
     * Splits "host:port" into the host, group 1, and the digits of the port, group 2. The greedy
     * host group takes up to the last colon, so "a:b:80" gives host "a:b" and port "80". A value
     * with no port does not match.
     */
    public static final Pattern HOST_PORT = Pattern.compile("(.+)\\:(\\d+)");
    
    /**
     * Saved username for basic authentication on the connection.
     */
    public static final String BASIC_AUTH_USERNAME = "basic_auth_username";

    /**
     * Saved password for basic authentication on the connection.
     */
    public static final String BASIC_AUTH_PASSWORD = "basic_auth_password";

}
