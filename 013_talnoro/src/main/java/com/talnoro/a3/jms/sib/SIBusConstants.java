/*
 * Holds the string values and configuration keys for SIB connection factory settings. The
 * *_PROPERTY keys are read by the resource factory, and the value groups list what each key may
 * hold. Some values are taken from the SIB API constants, so they follow that library.
 */
package com.talnoro.a3.jms.sib;

import com.ibm.websphere.sib.api.jms.ApiJmsConstants;

/**
 * Various property names and values relating to SIB-connections
 */
public class SIBusConstants {
	
	
	/**
	 * Values for targetSignificance; the resource factory defaults to Preferred.
	 */
	public static final String TARGET_SIGNIFICANCE_REQUIRED = "Required";
	public static final String TARGET_SIGNIFICANCE_PREFERRED = "Preferred";
	
	/**
	 * Values for connectionProximity; the resource factory defaults to Bus.
	 */
	public static final String CONNECTION_PROXIMITY_SERVER = "Server";
	public static final String CONNECTION_PROXIMITY_HOST = "Host";
	public static final String CONNECTION_PROXIMITY_CLUSTER = "Cluster";
	public static final String CONNECTION_PROXIMITY_BUS = "Bus";
	
	/**
	 * Values for targetType; the resource factory defaults to BusMember.
	 */
	public static final String TARGET_TYPE_BUSMEMBER = "BusMember";
	public static final String TARGET_TYPE_CUSTOM = "Custom";
	public static final String TARGET_TYPE_ME = "ME";
	
	/**
	 * Non-persistent reliability choices. All come from ApiJmsConstants except AS_SIB_DESTINATION,
	 * which is a literal here.
	 */
	public static final String EXPRESS_NONPERSISTENT = ApiJmsConstants.MAPPING_EXPRESS_NONPERSISTENT;
	public static final String BEST_EFFORT_NONPERSISTENT = ApiJmsConstants.MAPPING_BEST_EFFORT_NONPERSISTENT;
	public static final String AS_SIB_DESTINATION = "AsSIBDestination";
	
	/**
	 * Persistent reliability choices; the resource factory defaults persistent messages to
	 * RELIABLE_PERSISTENT and non-persistent ones to EXPRESS_NONPERSISTENT.
	 */
	public static final String ASSURED_PERSISTENT = ApiJmsConstants.MAPPING_ASSURED_PERSISTENT;
	public static final String RELIABLE_NONPERSISTENT = ApiJmsConstants.MAPPING_RELIABLE_NONPERSISTENT;
	public static final String RELIABLE_PERSISTENT = ApiJmsConstants.MAPPING_RELIABLE_PERSISTENT;
	
	/**
	 * Values for readAhead; the resource factory defaults to Default.
	 */
	public static final String READ_AHEAD_DEFAULT = "Default";
	public static final String READ_AHEAD_ON = "AlwaysOn";
	public static final String READ_AHEAD_OFF = "AlwaysOff";
	
	/**
	 * Values for shareDurableSubscriptions; the resource factory defaults to InCluster.
	 */
	public static final String SHARED_DSUBS_IN_CLUSTER = "InCluster";
	public static final String SHARED_DSUBS_ALWAYS = "AlwaysShared";
	public static final String SHARED_DSUBS_NEVER = "NeverShared";
	
	/**
	 * Keys read from the directConnection child config, except STUBBING_MODE_PROPERTY, which the
	 * resource factory reads from the top-level config.
	 */
	public static final String BUS_NAME_PROPERTY = "busName";
	public static final String TARGET_PROPERTY = "target";
	public static final String TARGET_TYPE_PROPERTY = "targetType";
	public static final String TARGET_SIGNIFICANCE_PROPERTY = "targetSignificance";
	public static final String CONNECTION_PROXIMITY_PROPERTY = "connectionProximity";
	public static final String TARGET_INBOUND_TRANSPORT_CHAIN_PROPERTY = "targetInboundTransportChain";
	public static final String DSUBS_HOME_PROPERTY = "durableSubscriptionHome";
	public static final String NONPERSISTENT_MESSAGE_RELIABILITY_PROPERTY = "nonpersistentMessageReliability";
	public static final String PERSISTENT_MESSAGE_RELIABILITY_PROPERTY = "persistentMessageReliability";
	public static final String READ_AHEAD_PROPERTY = "readAhead";
	public static final String TEMPORARY_QUEUE_NAME_PREFIX_PROPERTY = "temporaryQueueNamePrefix";
	public static final String TEMPORARY_TOPIC_NAME_PREFIX_PROPERTY = "temporaryTopicNamePrefix";
	public static final String SHARE_DSUBS_PROPERTY = "shareDurableSubscriptions";
	public static final String STUBBING_MODE_PROPERTY = "stubbingMode";
}
