package com.talnoro.a3.jms.utils;

/**
 * Data Structure -
 * Configuration      [Config]
 *    messageSelector [Entry]
 *    DELIVERYMODE    [Entry]
 *
 * Message            [Entry]
 *   Header           [Entry]
 *      JMSMessageID     [Entry]
 *
 * Container          [Entry]
 *    Header             [Entry]
 *      JMSMessageID       [Entry]
 *    MessageBody        [Entry]
 *      Text                      [Entry]
 */
public class JMSConstants {

	// **** send transport message fields ****

	// Send Transport.configuration fields

		/**
		 * The fully qualified class name of the initial context.
		 */
	public static final String JNDI_INIT_CONTEXT_FACTORY = "icf"; //$NON-NLS-1$
	/**
	 * Keys below name entries in the send transport's configuration and must match saved
	 * configuration exactly.
	 */
	public static final String JNDI_URL                  = "url"; //$NON-NLS-1$
	public static final String JNDI_CONNECTION_FACTORY   = "cf"; //$NON-NLS-1$
    public static final String TRANSACTED_PATH           = "transacted"; //$NON-NLS-1$
    public static final String ACKNOWLEDGE_PATH          = "acknowledge"; //$NON-NLS-1$

    /**
     * Values accepted under ACKNOWLEDGE_PATH; they spell the javax.jms.Session acknowledge mode
     * names.
     */
    public static final String AUTO_ACK                  = "AUTO_ACKNOWLEDGE"; //$NON-NLS-1$
    public static final String CLIENT_ACK                = "CLIENT_ACKNOWLEDGE"; //$NON-NLS-1$
    public static final String DUPS_ACK                  = "DUPS_OK_ACKNOWLEDGE"; //$NON-NLS-1$

	// Send Transport.outputMessage fields:
    public static final String PRIORITY_PATH             = "JMSPriority"; //$NON-NLS-1$
    public static final String TIMETOLIVE_PATH           = "JMSTimeToLive"; //$NON-NLS-1$
    public static final String DELIVERY_MODE_PATH        = "JMSDeliveryMode"; //$NON-NLS-1$
    public static final String MESSAGE_ID_PATH           = "JMSMessageID"; //$NON-NLS-1$
    public static final String CORRELATION_ID_PATH       = "JMSCorrelationID"; //$NON-NLS-1$
    public static final String TIMESTAMP_PATH            = "JMSTimestamp"; //$NON-NLS-1$
    public static final String TYPE_PATH                 = "JMSType"; //$NON-NLS-1$
    public static final String REDELIVERED_PATH          = "JMSRedelivered"; //$NON-NLS-1$
    public static final String EXPIRATION_PATH           = "JMSExpiration"; //$NON-NLS-1$
    public static final String DESTINATION_PATH          = "JMSDestination"; //$NON-NLS-1$
    public static final String DESTINATION_TYPE_PATH     = "JMSDestinationType"; //$NON-NLS-1$
    /**
     * Note the hyphen; this differs from the standard JMSReplyTo header name and must stay as
     * saved.
     */
    public static final String REPLY_TO_PATH             = "JMSReply-To"; //$NON-NLS-1$

    public static final String USE_TEMPORARY          = "JMSUseTemporary"; //$NON-NLS-1$

    /** child config for direct connection */
    public static final String DIRECT_CHILD = "directConnection"; //$NON-NLS-1$
    /**
     * Flag inside the DIRECT_CHILD config marking the direct connection as in use.
     */
    public static final String IS_DIRECT = "active"; //$NON-NLS-1$

    public static final String DIRECT_BROKER_URL = "brokerURL"; //$NON-NLS-1$
    public static final String DIRECT_USER                = "userName"; //$NON-NLS-1$
    public static final String DIRECT_PASSWORD            = "password"; //$NON-NLS-1$
    public static final String DIRECT_CREDENTIALS_TYPE = "directCredentialsType"; //$NON-NLS-1$
    public static final String DIRECT_IDENTITY = "directIdentity"; //$NON-NLS-1$

    /**
     * Connection-level credentials, kept separate from the JNDI credentials below.
     */
    public static final String CONNECTION_USER = "User"; //$NON-NLS-1$
    public static final String CONNECTION_PASSWORD = "Password"; //$NON-NLS-1$

    public static final String JNDI_USER                  = "JNDIUser"; //$NON-NLS-1$
    public static final String JNDI_PASSWORD              = "JNDIPassword"; //$NON-NLS-1$
    /**
     * When set, the JNDI credentials are reused for the connection.
     */
    public static final String REUSE_JNDI_AUTHENTICATION  = "ReuseJNDIAuthentication"; //$NON-NLS-1$

    public static final String SRC_CONNECTION_USER = "OriginalConnectionUser"; //$NON-NLS-1$
    public static final String SRC_CONNECTION_PASSWORD = "OriginalConnectionPassword"; //$NON-NLS-1$
    /**
     * Keys for choosing how a response is matched to its request: by correlation ID or by message
     * ID.
     */
    public static final String CORRELATIION_ID_MATCHES_RESPONSE_TO_REQUEST = "correlationIdMatchesRequestToResponse"; //$NON-NLS-1$
    public static final String MESSAGE_ID_MATCHES_RESPONSE_TO_REQUEST = "messageIdMatchesRequestToResponse"; //$NON-NLS-1$

    public static final String RECORDING_MODE = "recordingMode"; //$NON-NLS-1$
    public static final String STUB_MODE = "stubMode"; //$NON-NLS-1$

	// **** listener transport fields ****

	// listener transport.configuration fields
    public static final String MESSAGE_SELECTOR = "messageSelector"; //$NON-NLS-1$
    /**
     * Listener keys; DURABLE_SUBSCRIPTION and its name are read by JMSConfigSettings.
     */
    public static final String NO_LOCAL = "noLocal"; //$NON-NLS-1$
    public static final String DURABLE_SUBSCRIPTION = "durableSubscription"; //$NON-NLS-1$
    public static final String DURABLE_SUBSCRIPTION_NAME = "durableSubscriptionName"; //$NON-NLS-1$
    public static final String PERSISTENT = "Persistent"; //$NON-NLS-1$
    /**
     * Display values for delivery mode, not javax.jms.DeliveryMode integers.
     */
    public static final String NON_PERSISTENT = "Non-persistent"; //$NON-NLS-1$
    public static final String WATCH_QUEUE = "watchQueue"; //$NON-NLS-1$
    public static final String EDITABLE_SWITCH = "editable"; //$NON-NLS-1$

    // **** common fields ****

    public static final String JMS_HEADER_FIELDS_PATH = "jmsHeaderFields"; //$NON-NLS-1$
    public static final String MESSAGE_PROPERTIES = "messageProperties"; //$NON-NLS-1$

    public static final String INITIAL_CONTEXT_PROPERTIES = "initialContextProperties"; //$NON-NLS-1$

	public static final String REPLY_DESTINATION = "replyDestination"; //$NON-NLS-1$
  public static final String CLIENT_ID          = "clientID";//$NON-NLS-1$

  public static final String USE_JNDI_DESTINATION      = "useJNDIDestination"; //$NON-NLS-1$

    public static final String BROKER_URL = "serverURL"; //$NON-NLS-1$
    public static final String IS_JNDI = "isUsingJNDI"; //$NON-NLS-1$

    public static final String SERVER_PORT = "serverPort"; //$NON-NLS-1$

    public static final String DOMAIN  = "domain"; //$NON-NLS-1$

    public static final String JNDI_CREDENTIALS_TYPE = "JNDICredentialsType"; //$NON-NLS-1$
    public static final String CONNECTION_CREDENTIALS_TYPE = "connectionCredentialsType"; //$NON-NLS-1$
    public static final String JNDI_IDENTITY = "JNDIIdentity"; //$NON-NLS-1$
    public static final String CONNECTION_IDENTITY = "connectionIdentity"; //$NON-NLS-1$

    /**
     * Native header names; several share values with the *_PATH keys above, so changing one
     * affects both uses.
     */
    public static final String NATIVE_JMS_PROPERTY_JMS_MESSAGE_ID = "JMSMessageID"; //$NON-NLS-1$
    public static final String NATIVE_JMS_PROPERTY_JMSTimeStamp = "JMSTimestamp"; //$NON-NLS-1$
    public static final String NATIVE_JMS_PROPERTY_JMSCorrelationId = "JMSCorrelationID"; //$NON-NLS-1$
    public static final String NATIVE_JMS_PROPERTY_JMSReplyTo = "JMSReply-To"; //$NON-NLS-1$
    public static final String NATIVE_JMS_PROPERTY_JMSDestination = "JMSDestination"; //$NON-NLS-1$
    public static final String NATIVE_JMS_PROPERTY_JMSDeliveryMode = "JMSDeliveryMode"; //$NON-NLS-1$
    public static final String NATIVE_JMS_PROPERTY_JMSRedelivered = "JMSRedelivered"; //$NON-NLS-1$
    public static final String NATIVE_JMS_PROPERTY_JMSType = "JMSType"; //$NON-NLS-1$
    public static final String NATIVE_JMS_PROPERTY_JMSExpiration = "JMSExpiration"; //$NON-NLS-1$

    // Native JMS properties that are not writable
    public static final String JMS_SOAP_PROPERTY_TIME_TO_LIVE = "JMSTimeToLive"; //$NON-NLS-1$
    public static final String JMS_SOAP_PROPERTY_PRIORITY = "JMSPriority"; //$NON-NLS-1$
    public static final String JMS_SOAP_PROPERTY_DELIVERY_MODE = "JMSDeliveryMode"; //$NON-NLS-1$

    // JMS message structure components
    public static final String HEADER_REFERENCE     = "header"; //$NON-NLS-1$
    public static final String BODY_REFERENCE       = "body"; //$NON-NLS-1$
    public static final String PROPERTIES_REFERENCE = "properties"; //$NON-NLS-1$
}
