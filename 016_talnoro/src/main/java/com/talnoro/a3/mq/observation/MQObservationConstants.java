/*
 * Holds the keys under which an observed MQ resource and its invocations store their data, plus
 * keys for configuration and observation-point data; the renderer and modeller in this package
 * read them.
 */
package com.talnoro.a3.mq.observation;

public class MQObservationConstants {
	/**
	 * Host, port, channel and queue manager are read from the resource itself, and the keys below
	 * from each invocation.
	 */
	static final String PROPERTY_HOST = "http://jazz.net/ns/qm/rtcp/intercept/mq#host"; //$NON-NLS-1$
	static final String PROPERTY_PORT = "http://jazz.net/ns/qm/rtcp/intercept/mq#port"; //$NON-NLS-1$
	static final String PROPERTY_CHANNEL = "http://jazz.net/ns/qm/rtcp/intercept/mq#channel"; //$NON-NLS-1$
	static final String PROPERTY_QUEUE_MANAGER = "http://jazz.net/ns/qm/rtcp/intercept/mq#queueManager"; //$NON-NLS-1$
	
	static final String PROPERTY_QUEUE = "http://jazz.net/ns/qm/rtcp/intercept/mq#queue"; //$NON-NLS-1$
	/**
	 * Message type and persistence are stored as numeric strings and the dynamic reply flag as the
	 * string "true"; readers parse them or compare them as text.
	 */
	static final String PROPERTY_MESSAGE_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/mq#messageType"; //$NON-NLS-1$
	static final String PROPERTY_MESSAGE_PERSISTENCE = "http://jazz.net/ns/qm/rtcp/intercept/mq#messagePersistence"; //$NON-NLS-1$
	static final String PROPERTY_REPLY_QUEUE = "http://jazz.net/ns/qm/rtcp/intercept/mq#replyQueue"; //$NON-NLS-1$
	static final String PROPERTY_REPLY_QUEUE_MANAGER = "http://jazz.net/ns/qm/rtcp/intercept/mq#replyQueueManager"; //$NON-NLS-1$
	static final String PROPERTY_DYNAMIC_REPLY_QUEUE = "http://jazz.net/ns/qm/rtcp/intercept/mq#dynamicReplyQueue"; //$NON-NLS-1$
	
	// Configuration keys
	static final String CONFIG_QUEUE_FILTER = "queueFilter"; //$NON-NLS-1$
	static final String CONFIG_INCLUDE_ADMIN = "includeAdmin"; //$NON-NLS-1$
	
	// Observation point data
	static final String POINT_DATA_CREDENTIALS = "credentials"; //$NON-NLS-1$
	static final String POINT_DATA_APPLICATION_TYPE = "applicationType"; //$NON-NLS-1$
}
