/*
 * Holds the map keys under which JMS matchers look up expected values: connection details for
 * physical resources and destination settings for operation endpoints.
 */
package com.talnoro.jms.applicationmodel.compare;

public class JMSMatcherConstants {

    // resource properties
    public static final String PROPERTY_INITIAL_CONTEXT_FACTORY = "initialContextFactory";
    public static final String PROPERTY_PROVIDER_URL = "providerURL";
    public static final String PROPERTY_CONNECTION_FACTORY = "connectionFactory";
    public static final String PROPERTY_DESTINATION_TYPE = "destinationType";

    // endpoint properties
    public static final String PROPERTY_DESTINATION_JNDI_NAME = "destinationJNDIName";
    public static final String PROPERTY_REPLY_DESTINATION_TYPE = "replyDestinationType";
    public static final String PROPERTY_REPLY_DESTINATION = "replyDestination";
    /**
     * The operation matcher casts this entry to Boolean and the other endpoint entries to String,
     * so map values must have those types.
     */
    public static final String PROPERTY_TEMPORARY_REPLY_DESTINATION = "tempReplyDestination";
    public static final String PROPERTY_MESSAGE_TYPE = "messageType";

}
