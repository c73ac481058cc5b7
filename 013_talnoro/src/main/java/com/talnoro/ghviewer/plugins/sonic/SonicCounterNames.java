/*
 * Holds the string and Unit constants that name the Sonic data sources and their counters. They
 * are grouped per source: agent, broker, connections and queue. Each counter has a short ID, a
 * display name, a localized description taken from GHMessages and, for most metrics, a Unit.
 * Metric counters also carry a dotted metric path. SonicDatasource reads these constants when it
 * builds its schema, passing each source ID together with that source's counter constants.
 */
package com.talnoro.ghviewer.plugins.sonic;

import com.talnoro.ghviewer.api.unit.Unit;
import com.talnoro.ghviewer.api.unit.UnitConstants;
import com.talnoro.ghviewer.api.unit.UnitName;
import com.talnoro.jms.nls.GHMessages;

/**
 * Every field is public static final and is assigned once, when this class is initialized. So each
 * DESC field holds whatever string its GHMessages field referenced at that moment, and is not
 * looked up again later.
 */
public class SonicCounterNames
{
	// Source IDs for SonicSoft agent
	public static final String SS_AGENT = "agent";
	/**
	 * SonicDatasource passes a group's ID, FRIENDLY and DESC values together. SS_AGENT becomes the
	 * schema's root source, and the broker, connections and queue IDs become its sub-sources. Each
	 * SS_ ID is also the first argument of every addCounter call for that source.
	 */
	public static final String SS_AGENT_FRIENDLY = "Sonic Agent";
	public static final String SS_AGENT_DESC = GHMessages.SonicCounterNames_ssAgentDesc;

	/**
	 * The string "broker" reappears below as the identity counter ID in the connections, broker
	 * and queue groups. Those are separate constants, so changing this source ID leaves them as
	 * they are.
	 */
	public static final String SS_BROKER = "broker";
	public static final String SS_BROKER_FRIENDLY = "Sonic Broker";
	public static final String SS_BROKER_DESC = GHMessages.SonicCounterNames_ssBrokerDesc;

	public static final String SS_CONNS = "conns";
	public static final String SS_CONNS_FRIENDLY = "Sonic Broker Connections";
	public static final String SS_CONNS_DESC = GHMessages.SonicCounterNames_ssConnsDesc;

	public static final String SS_QUEUE = "queue";
	public static final String SS_QUEUE_FRIENDLY = "Sonic Broker Queue";
	public static final String SS_QUEUE_DESC = GHMessages.SonicCounterNames_ssQueueDesc;

	// Counter definitions for Agent
	// Multi-reference variables (i.e. specific to a particular Sonic Agent)
	public static final String AGENT_MRV_DOMAIN = "domain";
	/**
	 * MRV groups have only an ID, a display name and a description, with no dotted metric path and
	 * no Unit. SonicDatasource registers them with different trailing arguments from the metric
	 * counters.
	 */
	public static final String AGENT_MRV_DOMAIN_FRIENDLY = "Sonic Domain";
	public static final String AGENT_MRV_DOMAIN_DESC = GHMessages.SonicCounterNames_agentMrvDomainDesc;

	public static final String AGENT_MRV_CONTAINER = "container";
	public static final String AGENT_MRV_CONTAINER_FRIENDLY = "Container Name";
	public static final String AGENT_MRV_CONTAINER_DESC = GHMessages.SonicCounterNames_agentMrvContainerDesc;

	// Thread pool statistics
	public static final String AGENT_METRIC_POOLWAITS = "system.threads.PoolWaits";
	/**
	 * AGENT_METRIC_POOLWAITS is the dotted metric path, and AGENT_POOLWAITS is the shorter ID that
	 * SonicDatasource registers as the counter. The same pattern repeats for each metric below:
	 * METRIC path, ID, FRIENDLY, DESC and an optional UNIT.
	 */
	public static final String AGENT_POOLWAITS = "poolWaits";
	public static final String AGENT_POOLWAITS_FRIENDLY = "Pool waits";
	public static final String AGENT_POOLWAITS_DESC = GHMessages.SonicCounterNames_agentPoolwaitsDesc;

	public static final String AGENT_METRIC_MAXPOOLSIZE = "system.threads.MaxPoolSize";
	public static final String AGENT_MAXPOOLSIZE = "maxPoolSize";
	public static final String AGENT_MAXPOOLSIZE_FRIENDLY = "Maximum threads used";
	public static final String AGENT_MAXPOOLSIZE_DESC = GHMessages.SonicCounterNames_agentMaxpoolsizeDesc;

	/**
	 * Like the other thread counters, the current and maximum pool size groups have no UNIT field.
	 * They are therefore registered through the addCounter overload without a Unit argument.
	 */
	public static final String AGENT_METRIC_POOLSIZE = "system.threads.CurrentPoolSize";
	public static final String AGENT_POOLSIZE = "poolSize";
	public static final String AGENT_POOLSIZE_FRIENDLY = "Thread pool size";
	public static final String AGENT_POOLSIZE_DESC = GHMessages.SonicCounterNames_agentPoolsizeDesc;

	public static final String AGENT_METRIC_TOTALTHREADS = "system.threads.CurrentTotal";
	public static final String AGENT_TOTALTHREADS = "totalThreads";
	public static final String AGENT_TOTALTHREADS_FRIENDLY = "Total threads used";
	public static final String AGENT_TOTALTHREADS_DESC = GHMessages.SonicCounterNames_agentTotslthreadsDesc;

	// Mem stats
	public static final String AGENT_METRIC_MAXMEMUSAGE = "system.memory.MaxUsage";
	public static final String AGENT_MAXMEMUSAGE = "maxMemUsage";
	public static final String AGENT_MAXMEMUSAGE_FRIENDLY = "Maximum memory usage";
	public static final String AGENT_MAXMEMUSAGE_DESC = GHMessages.SonicCounterNames_agentMaxusageDesc;
	/**
	 * Both memory counters report plain bytes, not a rate. Their metric paths read MaxUsage and
	 * CurrentUsage, not PerSecond.
	 */
	public static final Unit AGENT_MAXMEMUSAGE_UNIT = UnitConstants.UNIT_BYTES;

	public static final String AGENT_METRIC_MEMUSAGE = "system.memory.CurrentUsage";
	public static final String AGENT_MEMUSAGE = "memUsage";
	public static final String AGENT_MEMUSAGE_FRIENDLY = "Memory usage";
	public static final String AGENT_MEMUSAGE_DESC = GHMessages.SonicCounterNames_agentMemusageDesc;
	public static final Unit AGENT_MEMUSAGE_UNIT = UnitConstants.UNIT_BYTES;

	// Counter definitions for Connections
	public static final String CONNS_MRV_BROKER = "broker";
	/**
	 * This value is the same string as SS_BROKER and BROKER_MRV_BROKER, but it is used here as a
	 * counter ID inside the connections source.
	 */
	public static final String CONNS_MRV_BROKER_FRIENDLY = "Broker name";
	public static final String CONNS_MRV_BROKER_DESC = GHMessages.SonicCounterNames_connsMrvBrokerDesc;

	// Multi-reference variables (i.e. specific to a particular connection)
	public static final String CONNS_MRV_CONN = "conn";
	/**
	 * Together with the broker name, this identifies which connection a row of connection
	 * statistics belongs to.
	 */
	public static final String CONNS_MRV_CONN_FRIENDLY = "Connection name";
	public static final String CONNS_MRV_CONN_DESC = GHMessages.SonicCounterNames_connsMrvConnDesc;

	// Connection message statistics
	public static final String CONNS_METRIC_MSG_RECEIVED = "connection.messages.ReceivedPerSecond";
	public static final String CONNS_MSG_RECEIVED = "msgReceived";
	public static final String CONNS_MSG_RECEIVED_FRIENDLY = "Messages received";
	public static final String CONNS_MSG_RECEIVED_DESC = GHMessages.SonicCounterNames_connsMrvReceivedDesc;
	/**
	 * The PerSecond suffix of the metric path matches UNIT_MESSAGES_PER_SECOND. Delivered messages
	 * below use the same rate unit.
	 */
	public static final Unit CONNS_MSG_RECEIVED_UNIT = UnitConstants.UNIT_MESSAGES_PER_SECOND;

	public static final String CONNS_METRIC_MSG_DELIVERED = "connection.messages.DeliveredPerSecond";
	public static final String CONNS_MSG_DELIVERED = "msgDelivered";
	public static final String CONNS_MSG_DELIVERED_FRIENDLY = "Messages delivered";
	public static final String CONNS_MSG_DELIVERED_DESC = GHMessages.SonicCounterNames_msgDeliveredDesc;
	public static final Unit CONNS_MSG_DELIVERED_UNIT = UnitConstants.UNIT_MESSAGES_PER_SECOND;

	// Counter definitions for Broker
	public static final String BROKER_MRV_BROKER = "broker";
	public static final String BROKER_MRV_BROKER_FRIENDLY = "Broker name";
	public static final String BROKER_MRV_BROKER_DESC = GHMessages.SonicCounterNames_brokerMrvBrokerDesc;

	// Static broker stats
	public static final String BROKER_METRIC_APP_MSG_RECEIVED = "broker.messages.ReceivedPerSecond";
	/**
	 * The broker uses the IDs appMsgReceived and appMsgDelivered. The connections and queue groups
	 * both reuse msgReceived and msgDelivered under their own sources.
	 */
	public static final String BROKER_APP_MSG_RECEIVED = "appMsgReceived";
	public static final String BROKER_APP_MSG_RECEIVED_FRIENDLY = "Application messages received";
	public static final String BROKER_APP_MSG_RECEIVED_DESC = GHMessages.SonicCounterNames_appMsgReceivedDesc;
	public static final Unit BROKER_APP_MSG_RECEIVED_UNIT = UnitConstants.UNIT_MESSAGES_PER_SECOND;

	public static final String BROKER_METRIC_APP_MSG_DELIVERED = "broker.messages.DeliveredPerSecond";
	public static final String BROKER_APP_MSG_DELIVERED = "appMsgDelivered";
	public static final String BROKER_APP_MSG_DELIVERED_FRIENDLY = "Application messages delivered";
	public static final String BROKER_APP_MSG_DELIVERED_DESC = GHMessages.SonicCounterNames_brokerAppMsgDeliverDesc;
	public static final Unit BROKER_APP_MSG_DELIVERED_UNIT = UnitConstants.UNIT_MESSAGES_PER_SECOND;

	public static final String BROKER_METRIC_BYTES_RECEIVED = "broker.bytes.ReceivedPerSecond";
	public static final String BROKER_BYTES_RECEIVED = "bytesReceived";
	public static final String BROKER_BYTES_RECEIVED_FRIENDLY = "Bytes received";
	public static final String BROKER_BYTES_RECEIVED_DESC = GHMessages.SonicCounterNames_brokerBytesReceivedDesc;
	/**
	 * Byte totals use UNIT_BYTES_PER_SECOND, matching the PerSecond metric path. The sizes further
	 * below use plain UNIT_BYTES.
	 */
	public static final Unit BROKER_BYTES_RECEIVED_UNIT = UnitConstants.UNIT_BYTES_PER_SECOND;

	public static final String BROKER_METRIC_BYTES_DELIVERED = "broker.bytes.DeliveredPerSecond";
	public static final String BROKER_BYTES_DELIVERED = "bytesDelivered";
	public static final String BROKER_BYTES_DELIVERED_FRIENDLY = "Bytes delivered";
	public static final String BROKER_BYTES_DELIVERED_DESC = GHMessages.SonicCounterNames_brokerBytesDeliveredDesc;
	public static final Unit BROKER_BYTES_DELIVERED_UNIT = UnitConstants.UNIT_BYTES_PER_SECOND;

	public static final String BROKER_METRIC_CONNS_COUNT = "broker.connections.Count";
	public static final String BROKER_CONNS_COUNT = "connsCount";
	public static final String BROKER_CONNS_COUNT_FRIENDLY = "Connections count";
	/**
	 * The connection count has no UNIT field. It is the only broker metric registered without a
	 * Unit.
	 */
	public static final String BROKER_CONNS_COUNT_DESC = GHMessages.SonicCounterNames_brokerConnsCountDesc;

	public static final String BROKER_METRIC_CONNS_REJECTED = "broker.connections.RejectedPerMinute";
	public static final String BROKER_CONNS_REJECTED = "connsReject";
	public static final String BROKER_CONNS_REJECTED_FRIENDLY = "Connections rejected";
	public static final String BROKER_CONNS_REJECTED_DESC = GHMessages.SonicCounterNames_brokerConnRejectedDesc;
	/**
	 * This Unit is built here from a UnitName and DIM_RATE_MINUTE rather than taken from
	 * UnitConstants. That matches the RejectedPerMinute metric path, unlike the per-second rates
	 * above. It is created once at class initialization and shared by every use.
	 */
	public static final Unit BROKER_CONNS_REJECTED_UNIT = new Unit(new UnitName("Connections", "Conns"),
			UnitConstants.DIM_RATE_MINUTE);

	public static final String BROKER_METRIC_TOPIC_SIZE = "broker.bytes.TopicDBSize";
	public static final String BROKER_TOPIC_SIZE = "topicStoreSize";
	public static final String BROKER_TOPIC_SIZE_FRIENDLY = "Topic store size";
	public static final String BROKER_TOPIC_SIZE_DESC = GHMessages.SonicCounterNames_brokerTopicSizeDesc;
	/**
	 * Topic store size is a size in bytes, not a rate.
	 */
	public static final Unit BROKER_TOPIC_SIZE_UNIT = UnitConstants.UNIT_BYTES;

	// Counter definitions for Queues
	// Multi-reference variables (i.e. specific to a particular queue attached to
	// the Sonic Agent)
	public static final String QUEUE_MRV_BROKER = "broker";
	/**
	 * Queue rows are identified by both the broker name and the queue name below.
	 */
	public static final String QUEUE_MRV_BROKER_FRIENDLY = "Broker name";
	public static final String QUEUE_MRV_BROKER_DESC = GHMessages.SonicCounterNames_queueMrvBrokerDesc;

	public static final String QUEUE_MRV_QUEUE = "queue";
	public static final String QUEUE_MRV_QUEUE_FRIENDLY = "Queue name";
	public static final String QUEUE_MRV_QUEUE_DESC = GHMessages.SonicCounterNames_queueMrvQueueDesc;

	// Static queue stats
	public static final String QUEUE_METRIC_DELIVERED = "queue.messages.DeliveredPerSecond";
	/**
	 * The ID msgDelivered equals CONNS_MSG_DELIVERED, and msgReceived below equals
	 * CONNS_MSG_RECEIVED. They are separate constants, so one source's ID can change without
	 * touching the other's.
	 */
	public static final String QUEUE_DELIVERED = "msgDelivered";
	public static final String QUEUE_DELIVERED_FRIENDLY = "Messages delivered";
	public static final String QUEUE_DELIVERED_DESC = GHMessages.SonicCounterNames_queueDeliveredDesc;
	public static final Unit QUEUE_DELIVERED_UNIT = UnitConstants.UNIT_MESSAGES_PER_SECOND;

	public static final String QUEUE_METRIC_RECEIVED = "queue.messages.ReceivedPerSecond";
	public static final String QUEUE_RECEIVED = "msgReceived";
	public static final String QUEUE_RECEIVED_FRIENDLY = "Messages received";
	public static final String QUEUE_RECEIVED_DESC = GHMessages.SonicCounterNames_queueReceivedDesc;
	public static final Unit QUEUE_RECEIVED_UNIT = UnitConstants.UNIT_MESSAGES_PER_SECOND;

	public static final String QUEUE_METRIC_MAX_DEPTH = "queue.messages.MaxDepth";
	public static final String QUEUE_MAX_DEPTH = "maxDepth";
	public static final String QUEUE_MAX_DEPTH_FRIENDLY = "Maximum messages in queue";
	public static final String QUEUE_MAX_DEPTH_DESC = GHMessages.SonicCounterNames_queueMaxDepthDesc;
	/**
	 * Maximum depth and message count use UNIT_MESSAGES, a count rather than the per-second rate
	 * used for delivered and received.
	 */
	public static final Unit QUEUE_MAX_DEPTH_UNIT = UnitConstants.UNIT_MESSAGES;

	// Queue depth stats
	public static final String QUEUE_METRIC_MSG_COUNT = "queue.messages.Count";
	public static final String QUEUE_MSG_COUNT = "msgCount";
	public static final String QUEUE_MSG_COUNT_FRIENDLY = "Message count";
	public static final String QUEUE_MSG_COUNT_DESC = GHMessages.SonicCounterNames_queueMsgCountDesc;
	public static final Unit QUEUE_MSG_COUNT_UNIT = UnitConstants.UNIT_MESSAGES;

	public static final String QUEUE_METRIC_MSG_SIZE = "queue.messages.Size";
	public static final String QUEUE_MSG_SIZE = "msgSize";
	public static final String QUEUE_MSG_SIZE_FRIENDLY = "Message size";
	public static final String QUEUE_MSG_SIZE_DESC = GHMessages.SonicCounterNames_queueMsgSizeDesc;
	/**
	 * Message size is reported in plain bytes.
	 */
	public static final Unit QUEUE_MSG_SIZE_UNIT = UnitConstants.UNIT_BYTES;

}
