/*
 * Holds the string keys and values that the JMS observation classes read from observed resources
 * and invocations; the fields are package-private, so only classes in this package can use them.
 */
package com.talnoro.jms.observation;

public class JMSObservationConstants {

    /**
     * These property keys share the namespace returned by JMSDetailsRenderer.getResourceType and
     * are looked up with resource.get or invocation.get.
     */
    static final String PROPERTY_INITIAL_CONTEXT_FACTORY = "http://jazz.net/ns/qm/rtcp/intercept/jms#initialContextFactory";
    static final String PROPERTY_PROVIDER_URL = "http://jazz.net/ns/qm/rtcp/intercept/jms#providerURL";
    static final String PROPERTY_CONNECTION_FACTORY = "http://jazz.net/ns/qm/rtcp/intercept/jms#connectionFactory";
    static final String PROPERTY_DESTINATION_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/jms#destinationType";
    static final String PROPERTY_DESTINATION_JNDI_NAME = "http://jazz.net/ns/qm/rtcp/intercept/jms#destinationJNDIName";
    static final String PROPERTY_REPLY_DESTINATION_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/jms#replyDestinationType";
    static final String PROPERTY_REPLY_DESTINATION = "http://jazz.net/ns/qm/rtcp/intercept/jms#replyDestination";
    static final String PROPERTY_TEMPORARY_REPLY_DESTINATION = "http://jazz.net/ns/qm/rtcp/intercept/jms#tempReplyDestination";
    static final String PROPERTY_MESSAGE_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/jms#messageType";

    /**
     * Usage type tags that the modeller matches against Credentials.Usage.getTypes() when it picks
     * JNDI and connection credentials.
     */
    static final String PROPERTY_USAGE_JNDI = "jndi";
    static final String PROPERTY_USAGE_CONNECTION = "connection";

    /**
     * Direction values that the renderer compares case-insensitively.
     */
    static final String PROPERTY_DIRECTION_PUBLISH = "pub";
    static final String PROPERTY_DIRECTION_SUBSCRIBE = "sub";

}
