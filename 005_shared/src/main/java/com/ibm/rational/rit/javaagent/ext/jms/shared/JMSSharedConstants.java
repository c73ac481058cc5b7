/*
 * Holds the string and int constants the JMS snapshot code shares: delivery mode names, the
 * message type identifiers that snapshots return from getMessageType, a few provider type names,
 * the node path and segment names for header fields and properties, and numeric codes for
 * destination types. Values are compared as exact strings, so changing one changes which recorded
 * nodes are matched. Some constants share a value, such as MESSAGE_PROPERTIES and
 * MESSAGEPROPERTY_MESSAGE_PROPERTIES, so code using either name reads the same node.
 */
package com.ibm.rational.rit.javaagent.ext.jms.shared;

/**
 * Shared constants for JMS
 */
public class JMSSharedConstants {

    // Delivery mode names
    public static final String PERSISTENT     = "Persistent";
    public static final String NON_PERSISTENT = "Non-persistent";

    // JMS Message Types (the strings returned by JmsMessageTypeSnapshot.getMessageType())
    public static final String BYTES_JMS_MESSAGE_TYPE_ID  = "javax.jms.BytesMessage"; //$NON-NLS-1$
    /**
     * Returned by JmsMapMessageSnapshot.getMessageType, in the same way that
     * JmsBytesMessageSnapshot returns the bytes identifier above.
     */
    public static final String MAP_JMS_MESSAGE_TYPE_ID    = "javax.jms.MapMessage";   //$NON-NLS-1$
    public static final String OBJECT_JMS_MESSAGE_TYPE_ID = "javax.jms.ObjectMessage";  //$NON-NLS-1$
    public static final String STREAM_JMS_MESSAGE_TYPE_ID = "javax.jms.StreamMessage"; //$NON-NLS-1$
    public static final String TEXT_JMS_MESSAGE_TYPE_ID   = "javax.jms.TextMessage";    //$NON-NLS-1$

    // A few provider specific JMS Message Type identifiers
    public static final String SONIC_MULTIPART_JMS_MESSAGE_TYPE_NAME    = "progress.client.MultipartMessage"; //$NON-NLS-1$
    public static final String SONIC_MESSAGE_PART_MESSAGE_PART          = "Message Part"; //$NON-NLS-1$
    public static final String SONIC_XML_JMS_MESSAGE_TYPE_NAME          = "progress.client.XMLMessage"; //$NON-NLS-1$
    
    // Path names and segment names
    public static final String JMS_HEADER_FIELDS_PATH            = "jmsHeaderFields";           //$NON-NLS-1$
    /**
     * Same string as MESSAGEPROPERTY_MESSAGE_PROPERTIES below, and the two must stay equal so that
     * code using either name addresses the same node.
     */
    public static final String MESSAGE_PROPERTIES                = "messageProperties";         //$NON-NLS-1$
    public static final String DESTINATION_TYPE_PATH             = "JMSDestinationType";        //$NON-NLS-1$
    public static final String DESTINATION_PATH                  = "JMSDestination";            //$NON-NLS-1$
    public static final String USE_TEMPORARY                     = "JMSUseTemporary";           //$NON-NLS-1$
    /**
     * Spelled with a hyphen, unlike the JMS header name JMSReplyTo, so paths must use this exact
     * text.
     */
    public static final String REPLY_TO_PATH                     = "JMSReply-To";               //$NON-NLS-1$
    public static final String CORRELATION_ID_PATH               = "JMSCorrelationID";          //$NON-NLS-1$
    public static final String DELIVERY_MODE_PATH                = "JMSDeliveryMode";           //$NON-NLS-1$
    public static final String TYPE_PATH                         = "JMSType";                   //$NON-NLS-1$
    public static final String PRIORITY_PATH                     = "JMSPriority";               //$NON-NLS-1$
    public static final String REDELIVERED_PATH                  = "JMSRedelivered";            //$NON-NLS-1$
    public static final String EXPIRATION_PATH                   = "JMSExpiration";             //$NON-NLS-1$
    public static final String TIMESTAMP_PATH                    = "JMSTimestamp";              //$NON-NLS-1$
    public static final String MESSAGE_ID_PATH                   = "JMSMessageID";              //$NON-NLS-1$
    public static final String TEXT                              = "text";                      //$NON-NLS-1$
    /**
     * Same value as MESSAGEFORMATTER_MESSAGE_TYPE_HEADER_FIELD further down.
     */
    public static final String MESSAGE_TYPE                      = "MessageType";               //$NON-NLS-1$

    /**
     * Destination type codes pair each name with a number: Queue is 0, Topic is 1, and -1 stands
     * for a type that is neither.
     */
    public static final int     JMS_DESTINATION_TYPE_UNKNOWN_VALUE       = -1;
    public static final String  JMS_DESTINATION_TYPE_QUEUE_STRING        = "Queue";
    public static final int     JMS_DESTINATION_TYPE_QUEUE_VALUE         = 0;
    public static final String  JMS_DESTINATION_TYPE_TOPIC_STRING        = "Topic";
    public static final int     JMS_DESTINATION_TYPE_TOPIC_VALUE         = 1;

    public static final String MESSAGEPROPERTY_MESSAGE_PROPERTIES              = "messageProperties";                   //$NON-NLS-1$

    // MessageFormatter IDs
    public static final String MESSAGEFORMATTER_MESSAGE_TYPE_HEADER_FIELD = "MessageType"; //$NON-NLS-1$

    public final static String   TEMPORARY_REPLY_DESTINATION_RULE_FILTER = "__TmpReplyDest__"; //$NON-NLS-1$
  }
