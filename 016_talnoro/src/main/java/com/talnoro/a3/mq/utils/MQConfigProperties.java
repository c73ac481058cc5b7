/*
 * Holds the configuration key names for an MQ transport as string constants, and resolves the
 * queue manager name from a Config. Keys are grouped as connection, queue open and get/put
 * options, application type, SSL, recording, stubbing, model queue, correlation, reconnect and
 * connection configuration settings. Callers look up values by passing these keys to Config.
 * getQueueManagerName is the only logic: it tries the primary key, then a fixed list of
 * alternative names, and returns the first value found.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.config.Config;
import com.talnoro.ibmmq.nls.GHMessages;

public final class MQConfigProperties {

	/**
	 * The private constructor stops instantiation, since the class only carries constants and one
	 * static method.
	 */
	private MQConfigProperties() {}

	// Configuration properties for the MQ Target
	public static final String HOST = "Host"; //$NON-NLS-1$
	public static final String PORT = "Port"; //$NON-NLS-1$
	public static final String CHANNEL = "Channel"; //$NON-NLS-1$
	public static final String QUEUE_MANAGER = "QueueManager"; //$NON-NLS-1$
	public static final String USERNAME = "Username"; //$NON-NLS-1$
	public static final String PASSWORD = "Password"; //$NON-NLS-1$
	public static final String APPLICATION = "ApplicationName"; //$NON-NLS-1$
	public static final String CONNECTION_MANAGEMENT = "connectionManagement"; //$NON-NLS-1$

	public static final String QUEUE_OPEN_READ = "QORead"; //$NON-NLS-1$
	public static final String QUEUE_OPEN_WRITE = "QOWrite"; //$NON-NLS-1$
	public static final String QUEUE_OPEN_BROWSE = "QOBrowse"; //$NON-NLS-1$
	public static final String QUEUE_GETTAKE_MESSAGE  = "QGetTake"; //$NON-NLS-1$
	public static final String QUEUE_PUT_MESSAGE  = "QPut"; //$NON-NLS-1$
	public static final String QUEUE_BROWSE_FIRST_MESSAGE  = "QBrowseFirst"; //$NON-NLS-1$
	public static final String QUEUE_BROWSE_NEXT_MESSAGE  = "QBrowseNext"; //$NON-NLS-1$

	public static final String APPLICATION_TYPE = "ApplicationType"; //$NON-NLS-1$
	/**
	 * The application type values are taken from MQC transport constants rather than literals, so
	 * stored settings compare equal to whatever MQC defines.
	 */
	public static final String APPLICATION_TYPE_AUTO = MQC.TRANSPORT_MQSERIES;
	public static final String APPLICATION_TYPE_CLIENT = MQC.TRANSPORT_MQSERIES_CLIENT;
	public static final String APPLICATION_TYPE_BINDINGS = MQC.TRANSPORT_MQSERIES_BINDINGS;

	public static final String MQ_PROTOCOL = "MQProtocol"; //$NON-NLS-1$

	// SSL related config
	public static final String SSL_PEER_NAME = "SSLPeerName"; //$NON-NLS-1$
	public static final String SSL_CERT_STORES = "SSLCertStores"; //$NON-NLS-1$
	public static final String SSL_CIPHERSUITE = "SSLCipherSuite"; //$NON-NLS-1$
	/**
	 * The MQC_ prefixed keys and their SSL_ counterparts are separate strings, so a configuration
	 * may hold either spelling; the FIPS variant differs by containing spaces.
	 */
	public static final String MQC_SSL_KEY_RESET_COUNT = "KeyResetCount"; //$NON-NLS-1$
	public static final String SSL_KEY_RESET_COUNT = "SSLKeyResetCount"; //$NON-NLS-1$
	public static final String MQC_SSL_FIPS_REQUIRED = "SSL Fips Required"; //$NON-NLS-1$
	public static final String SSL_FIPS_REQUIRED = "SSLFipsRequired"; //$NON-NLS-1$
	public static final String SSL_TRUST_STORE = "SSLTrustStore"; //$NON-NLS-1$
	public static final String SSL_KEY_STORE = "SSLKeyStore"; //$NON-NLS-1$

	public static final String SSL_OVERRIDE_PROTOCOLS = "SSLProtocols"; //$NON-NLS-1$

	// Advanced Messaging Configuration
	public static final String USE_SSL = "SSL"; //$NON-NLS-1$
	/**
	 * The recording, stub and model queue keys below are grouped per use, each with a use-default
	 * flag, a queue name or suffix, and open options.
	 */
	public static final String RECORDING_PROXY_SUFFIX = "prSuffix"; //$NON-NLS-1$
	public static final String RECORDING_MODEL_QUEUE = "modelQueue"; //$NON-NLS-1$
	public static final String RECORDING_MODEL_QUEUE_USE_DEFAULT = "useDefaultModelQueue"; //$NON-NLS-1$
	public static final String RECORDING_MODEL_QUEUE_OPEN_OPTIONS = "recordingModelQueueOpenOptions"; //$NON-NLS-1$
	public static final String RECORDING_DYNAMIC_QUEUE_PREFIX = "recordingDynamicQueuePrefix"; //$NON-NLS-1$

	public static final String RECORDING_TRANSPORT_MODEL_QUEUE = "transportModelQueue"; //$NON-NLS-1$
	public static final String RECORDING_TRANSPORT_MODEL_QUEUE_USE_DEFAULT = "transportUseDefaultModelQueue"; //$NON-NLS-1$
	public static final String RECORDING_TRANSPORT_MODEL_QUEUE_OPEN_OPTIONS = "recordingTransportModelQueueOpenOptions"; //$NON-NLS-1$
	public static final String RECORDING_TRANSPORT_DYNAMIC_QUEUE_PREFIX = "recordingTransportDynamicQueuePrefix"; //$NON-NLS-1$

	public static final String STUB_MODE = "stubMode"; //$NON-NLS-1$
	public static final String STUB_STUB_USE_DEFAULT_MODEL_QUEUE = "stubStubUseDefaultModelQ"; //$NON-NLS-1$
	public static final String STUB_STUB_USER_MODEL_QUEUE = "stubStubUserModelQ"; //$NON-NLS-1$
	public static final String STUB_STUB_MODEL_QUEUE_OPEN_OPTONS = "stubStubModelQOpenOptions"; //$NON-NLS-1$
	public static final String STUB_DIVERTED_USE_DEFAULT_MODEL_QUEUE = "stubDivertedUseDefaultModelQ"; //$NON-NLS-1$
	public static final String STUB_DIVERTED_USER_MODEL_QUEUE = "stubDivertedUserModelQ"; //$NON-NLS-1$
	public static final String STUB_DIVERTED_MODEL_QUEUE_OPEN_OPTONS = "stubDivertedModelQOpenOptions"; //$NON-NLS-1$
	public static final String STUB_STUB_FIXED_QUEUE_OPEN_OPTIONS = "stubStubFixedQueueOpenOptions"; //$NON-NLS-1$
	public static final String STUB_STUB_FIXED_QUEUE_SUFFIX = "stubStubFixedQueueSuffix"; //$NON-NLS-1$
	public static final String STUB_DIVERTED_FIXED_QUEUE_OPEN_OPTIONS = "stubDivertedFixedQueueOpenOptions"; //$NON-NLS-1$
	public static final String STUB_DIVERTED_FIXED_QUEUE_SUFFIX = "stubDivertedFixedQueueSuffix"; //$NON-NLS-1$
	public static final String STUB_REPUBLISH_ON_STUB_EXIT = "stubRepublishOnExit"; //$NON-NLS-1$
	public static final String STUB_PT_QUEUE_IS_CLUSTERED = "stubPTQisClustered"; //$NON-NLS-1$
	public static final String STUB_PT_QUEUE_OPEN_OPTIONS = "stubPTQOpenOptions"; //$NON-NLS-1$

	public static final String MODEL_QUEUE_USE_DEFAULT = "messagingModelQueueUseDefault"; //$NON-NLS-1$
	public static final String MODEL_QUEUE = "messagingModelQueue"; //$NON-NLS-1$
	public static final String MODEL_QUEUE_OPEN_OPTIONS = "messagingModelQueueOpenOptions"; //$NON-NLS-1$
	public static final String MODEL_QUEUE_PREFIX = "messagingModelQueuePrefix"; //$NON-NLS-1$

	public static final String PCF_MODEL_QUEUE_USE_DEFAULT = "pcfModelQueueUseDefault"; //$NON-NLS-1$
	public static final String PCF_MODEL_QUEUE = "pcfModelQueue"; //$NON-NLS-1$
	public static final String PCF_MODEL_QUEUE_PREFIX = "pcfModelQueuePrefix"; //$NON-NLS-1$

	// advanced transport correlation strategy settings
	public static final String DISABLE_MSG_ID_TO_CORRELATION_ID_MAPPING = "disableMsgIDCorrelationIDMapping"; //$NON-NLS-1$
	public static final String CORRELATION_ID_STRATEGY = "correlationIDStrategy"; //$NON-NLS-1$
	public static final String TREAT_MQSTR_AS_BYTES = "treatMQSTRAsBytes"; //$NON-NLS-1$

	/**
	 * Reconnect settings: whether to retry, a maximum count, an unlimited flag and an interval
	 * between attempts.
	 */
	public static final String ATTEMPT_QM_RECONNECT = "attemptQMReconnect"; //$NON-NLS-1$
	public static final String RECONNECT_QM_MAX_RETRIES = "reconnectQMMaxRetries"; //$NON-NLS-1$
	public static final String RECONNECT_QM_INFINITE_RETRIES = "reconnectQMInfiniteRetries"; //$NON-NLS-1$
	public static final String RECONNECT_QM_RETRY_INTERVAL = "reconnectQMRetryInterval"; //$NON-NLS-1$

	public static final String RECONNECT_ON_NOT_AUTHORIZED = "reconnectOnNotAuthorized"; //$NON-NLS-1$

	// Connection Configuration type
	public static final String CONNECTION_CONFIGURATION_TYPE = "connectionConfigType"; //$NON-NLS-1$
	public static final String CCDT_LOCATION = "ccdtLocation"; //$NON-NLS-1$
	public static final String CCDT_QUEUE_MANAGER_PATTERN = "ccdtQmPattern"; //$NON-NLS-1$

	public static final String getQueueManagerName(final Config config) {
		// A null result from getString is treated as the key being absent, which triggers the
		// fallback search.
		String ret = config.getString(QUEUE_MANAGER);

		// A non-null empty string counts as found and is returned at once, so no fallback name is
		// tried.
		if(ret != null) {
			return ret;
		}

		// Fall back to localized property names for the queue manager
		String[] possibleNames = new String[] { GHMessages.MQConfigProperties_3, "Správce front", "Warteschlangenmanager", "GestorColas", "Gestionnaire de file d'attente", "Menedżer kolejek", "Администратор очередей", "KuyrukYöneticisi" };
		// The first non-null value wins; for example, with only "Warteschlangenmanager" set,
		// QueueManager, the message constant and "Správce front" miss, and that value is returned.
		for(String name : possibleNames) {
			ret = config.getString(name);
			if(ret != null) {
				return ret;
			}
		}

		// Null is returned when neither the primary key nor any fallback name holds a value, so
		// callers must handle a missing queue manager name.
		return null;
	}
}
