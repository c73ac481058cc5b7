/*
 * Holds the string keys the Fiorano plugin uses for its three subsources and its counters, plus
 * the management bean attribute names paired with them by constant name. The class has no
 * behaviour.
 */
package com.talnoro.ghviewer.plugins.fiorano;

public class FioranoDatasourceConstants
{
    /**
     * Subsource ids are singular (server, queue, topic), unlike the plural child keys queues and
     * topics in FioranoDatasourceConfigPanel. The two sets are separate values.
     */
    public static final String SUBSOURCE_ID_SERVER              = "server";
    public static final String SUBSOURCE_NAME_SERVER            = "Fiorano Server";
    public static final String SUBSOURCE_DESCRIPTION_SERVER     = "Fiorano Server";

    public static final String SUBSOURCE_ID_QUEUE        = "queue";
    public static final String SUBSOURCE_NAME_QUEUE      = "Fiorano Queues";
    public static final String SUBSOURCE_DESCRIPTION_QUEUE = "Fiorano Queues";
    
    public static final String SUBSOURCE_ID_TOPIC        = "topic";
    public static final String SUBSOURCE_NAME_TOPIC      = "Fiorano Topics";
    public static final String SUBSOURCE_DESCRIPTION_TOPIC = "Fiorano Topics";

    /**
     * COUNTER_SERVER_ID and COUNTER_NAME have no MB_ counterpart below.
     */
    public static final String COUNTER_SERVER_ID        = "serverId";
    
    public static final String COUNTER_NAME = "name";
    
    // COMMON
    public static final String COUNTER_NUM_ACTIVE_CONSUMERS     = "consumers";
    public static final String COUNTER_NUM_ACTIVE_PRODUCERS     = "producers";
    public static final String COUNTER_STATUS = "status";
   
    // QUEUE
    public static final String COUNTER_QUEUE_NUM_DELIVERABLE_MSG     = "deliverable";
    public static final String COUNTER_QUEUE_NUM_UNDELETED_MSG     = "undeleted";
    
    // TOPIC
    public static final String COUNTER_TOPIC_NUM_PASSIVE_CONSUMERS = "passiveConsumers";
    
    

    // MANAGEMENT BEAN ATTRIBUTES
    public static final String MB_COUNTER_NUM_ACTIVE_CONSUMERS     = "NumberOfActiveConsumers";
    public static final String MB_COUNTER_NUM_ACTIVE_PRODUCERS     = "NumberOfActiveProducers";
    public static final String MB_COUNTER_STATUS = "StateString";
   
    public static final String MB_COUNTER_QUEUE_NUM_DELIVERABLE_MSG     = "NumberOfDeliverableMessages";
    public static final String MB_COUNTER_QUEUE_NUM_UNDELETED_MSG     = "NumberOfUndeletedMessages";
    public static final String MB_COUNTER_TOPIC_NUM_PASSIVE_CONSUMERS = "NumberOfPassiveDurableConsumers";
    
    
}
