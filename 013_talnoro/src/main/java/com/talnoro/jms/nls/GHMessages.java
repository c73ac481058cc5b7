/*
 * Holds the user-facing text of the JMS code as public static String fields, one per message key,
 * which the rest of the program reads directly. No Java code here assigns these fields. When the
 * class is first initialized, the static block has Eclipse NLS read the GHMessages properties
 * bundle and copy each key's text into the field of the same name. It then passes the class and a
 * second bundle name to GHMessageIdDecorator.decorate. Because both calls run during class
 * initialization, the first read of any field triggers the loading, and no instance is ever
 * created.
 */
package com.talnoro.jms.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives the static block access to initializeMessages, and callers can fill any
 * placeholders in these strings with NLS.bind. The class only holds static fields; its constructor
 * is private, so it is never instantiated.
 */
public class GHMessages extends NLS
{
	/**
	 * Base name of the message bundle. NLS resolves it as com/talnoro/jms/nls/GHMessages.properties on
	 * this class's class loader, and looks for locale-suffixed variants such as
	 * GHMessages_fr.properties before falling back to the base file. Moving or renaming this class
	 * or its properties file means changing this string to match.
	 */
	private static final String BUNDLE_NAME = "com.talnoro.jms.nls.GHMessages";
	/**
	 * Name of a second bundle, passed only to GHMessageIdDecorator.decorate in the static block
	 * together with this class; NLS itself never reads it. Like BUNDLE_NAME, it must stay in step
	 * with the resource it names, so moving or renaming that resource means changing this string
	 * as well.
	 */
	private static final String BUNDLE_MSGIDS = "com.talnoro.jms.nls.GHMessageIdentifiers";	

	/**
	 * Each field name is a key in the properties bundle, matched exactly and case-sensitively, so
	 * renaming a field without renaming its key breaks the lookup. NLS assigns these fields only
	 * because they are public, static and not final; making one final or non-public stops it from
	 * being filled.
	 */
	public static String JMSRecordingConfigurationPanel_recordingModeLabel;
	public static String JMSRecordingMode_directMode;
	public static String JMSRecordingMode_proxyMode;
	public static String JMSRecordingStudioPageContribution_DestinationsGroup;
	public static String JMSRecordingStudioPageContribution_DestinationsLabel;
	public static String JMSRecordingStudioPageContribution_DestinationsTooltip1;
	public static String JMSRecordingStudioPageContribution_DestinationsTooltip2;
	public static String JMSRecordingStudioPageContribution_QueuesGroup;
	public static String JMSRecordingStudioPageContribution_QueuesLabel;
	public static String JMSRecordingStudioPageContribution_TopicsGroup;
	public static String JMSRecordingStudioPageContribution_TopicsLabel;
	public static String JMSReplyDestModellerWizardPage_description;
	public static String JMSReplyDestModellerWizardPage_title;
	/**
	 * These JMSResourceFactory keys are ordinary entries like the rest. Blank lines and grouping
	 * in this list have no effect, because NLS finds each field by its name through reflection,
	 * not by its position.
	 */
	public static String JMSResourceFactory_cannotCreateJMSContextInitialContextFactoryMissing;
	
	public static String JMSResourceFactory_cannotCreateJMSContextInitialContextFactoryMissingSE;
	public static String JMSResourceFactory_cannotCreateJMSContextBlankInitialContextFactory;
	


	/**
	 * A new message can go anywhere in this list as long as a key with exactly the same name
	 * exists in the properties file. Keeping related keys together only helps readers.
	 */
	public static String AbstractConsumerPane_destination;
	
	public static String AbstractConsumerPane_durable;
	public static String AbstractConsumerPane_durableSubScriptionName;
	public static String AbstractConsumerPane_msgSelector;
	public static String AbstractJMSProducerPane_deliveryMode;
	public static String AbstractJMSProducerPane_jmsHeaders;
	public static String AbstractJMSProducerPane_msgProperties;
	/**
	 * The capital P in Priority is part of the key, so the properties entry must be spelled
	 * AbstractJMSProducerPane_Priority exactly. A key spelled with a lowercase p would leave this
	 * field without its text.
	 */
	public static String AbstractJMSProducerPane_Priority;
	public static String BytesJMSMessageType_displayName;
	public static String StreamJMSMessageType_displayName;
	public static String TextJMSMessageType_displayName;
	public static String MapJMSMessageType_displayName;
	public static String ObjectJMSMessageType_displayName;
	public static String SonicMultipartJMSMessageType_displayName;
	public static String SonicXMLJMSMessageType_displayName;
	public static String ConnectionTypePanel_connectionType;
	public static String ConnectionTypePanel_direct;
	public static String ConnectionTypePanel_JNDI;
	public static String FioranoDatasourceConfigPanel_configSummary;
	public static String FioranoDatasourceConfigPanel_invaildConfigException;
	public static String FioranoDatasourceConfigPanel_queue;
	public static String FioranoDatasourceConfigPanel_queues;
	public static String FioranoDatasourceConfigPanel_server;
	public static String FioranoDatasourceConfigPanel_topics;
	/**
	 * Keys ending in 1 and 2 are separate entries that NLS loads independently, and each needs its
	 * own line in the properties file; nothing in this class joins them together.
	 */
	public static String JMSBrowseMessageProcessor_couldNotDecompileMsgException1;
	public static String JMSBrowseMessageProcessor_couldNotDecompileMsgException2;
	public static String JMSBrowseMessageProcessor_nullMsgReturnedException;
	public static String JMSBytesMessageFormatter_jmsSessionUnableCreateByteMsgException;
	public static String JMSConstants_Destination;
	public static String JMSConstants_Queue;
	public static String JMSConstants_Topic;

	public static String JMSConstants_Persistent;
	public static String JMSConstants_NonPersistent;
	public static String JMSConsumerPane_msgType;
	public static String JMSDestinationTransport_couldNotCreatedDestinationException;
	public static String JMSDestinationTransport_destinationNotTopicException;
	public static String JMSDestinationTransport_error;
	public static String JMSDestinationTransport_errorWithCause;
	public static String JMSDestinationTransport_unavailableConnection;
	public static String JMSDestinationTransportTemplate_jmsBroker;
	public static String JMSDestinationTransportTemplate_jmsBrokerNewText;
	public static String JMSDestinationTransportTemplate_jmsDomain;
	public static String JMSDestinationTransportTemplate_jmsDomainNewText;
	public static String JMSDestinationTransportTemplate_logicalTransportDescription;
	public static String JMSDestinationTransportTemplate_transportDescription;
	public static String JMSDetailsRenderer_bytesMessage;
	public static String JMSDetailsRenderer_destination;
	public static String JMSDetailsRenderer_invocationNoReply;
	public static String JMSDetailsRenderer_invocationPub;
	public static String JMSDetailsRenderer_invocationPubTempReply;
	public static String JMSDetailsRenderer_invocationPubWithReply;
	public static String JMSDetailsRenderer_invocationReply;
	public static String JMSDetailsRenderer_invocationSub;
	public static String JMSDetailsRenderer_invocationSubTempReply;
	public static String JMSDetailsRenderer_invocationSubWithReply;
	public static String JMSDetailsRenderer_invocationTempReply;
	public static String JMSDetailsRenderer_mainDescription;
	public static String JMSDetailsRenderer_mapMessage;
	public static String JMSDetailsRenderer_objectMessage;
	public static String JMSDetailsRenderer_resourceDescription;
	public static String JMSDetailsRenderer_streamMessage;
	public static String JMSDetailsRenderer_textMessage;
	public static String JMSDetailsRenderer_unknownMessage;
	public static String JMSFormatterUtils_invalidClassValue;
	public static String JMSFormatterUtils_jmsMsgNotRecognizedException;
	public static String JMSHeaderFieldsPanel_correlationID;
	public static String JMSHeaderFieldsPanel_destination;
	public static String JMSHeaderFieldsPanel_msgType;
	public static String JMSHeaderFieldsPanel_replyQueue;
	public static String JMSHeaderFieldsPanel_replyTopic;
	public static String JMSHeaderFieldsPanel_replyDestination;
	public static String JMSHeaderFieldsPanel_timeToLive;
	public static String JMSHeaderFieldsPanel_type;
	public static String JMSHeaderFieldsPanel_useTemporaryQueue;
	public static String JMSHeaderFieldsPanel_useTemporaryTopic;
	public static String JMSHeaderFieldsPanel_useTemporaryDestination;
	/**
	 * This key and JMSFormatterUtils_invalidClassValue share a suffix but are distinct keys, so
	 * changing the wording of one leaves the other unchanged.
	 */
	public static String JMSMapMessageFormatter_invalidClassValue;
	public static String JMSMapMessageFormatter_jmsSessionUnableCreateMapMsgException;
	public static String JMSMapMessageFormatter_msgContainNullNameException;
	public static String JMSMapMessageFormatter_notSupportJMSMapMsgTypeException;
	public static String JMSMessageDecompiler_msgNotBeNullException;
	public static String JMSMessageFormatters_notCorrectMsgTypeException1;
	public static String JMSMessageFormatters_notCorrectMsgTypeException2;
	public static String JMSMessageHeaders_invalidDestinationNameException;
	public static String JMSMessageHeaders_invalidDestinationTypeException;
	public static String JMSMessageHeaders_priorityMustBeException;
	public static String JMSMessageHeaders_timeToLiveMustBeException;
	public static String JMSMessageListener_msgNotBeDecompiledException1;
	public static String JMSMessageListener_msgNotBeDecompiledException2;
	public static String JMSMessageListener_msgReturnedNullException;
	public static String JMSObjectMessageFormatter_couldNotCreateObjException;
	public static String JMSObjectMessageFormatter_jmsSessionUnableCreateObjMsgInstanceException;
	public static String JMSObjectMessageFormatter_notFoundClassException;
	public static String JmsObjectMessageSnapshot_CreatingJmsObjectMessageClassException;
	public static String JmsObjectMessageSnapshot_CreatingJmsObjectMessageException;
	public static String JmsObjectMessageSnapshot_CreatingJmsObjectMessageObjectException;
	/**
	 * This JmsPassThroughFactory key sits among the JmsObjectMessageSnapshot keys, but its
	 * placement does not tie it to them; it is looked up only by its own full name.
	 */
	public static String JmsPassThroughFactory_cannotCreatePropertiesForTypeWarning;
	public static String JmsObjectMessageSnapshot_ExtractingObjectSerializableException;
	public static String JmsObjectMessageSnapshot_ExtractingObjectTypeException;
	public static String JmsObjectMessageSnapshot_ExtractingObjectNullException;
	public static String JMSTextMessageFormatter_jmsSessionUnableCreateTxtMsgException;
	public static String JMSTopicTransport_couldNotCreateDestinationException;
	public static String JMSTopicTransport_destinationMustBeTopicException1;
	public static String JMSTopicTransport_destinationMustBeTopicException2;
	public static String JMSTopicTransport_destinationMustBeTopicException3;
	public static String JMSTopicTransport_destinationMustBeTopicException4;
	public static String JMSTopicTransport_destinationNotTopicException;
	public static String JMSTopicTransport_notGetTopicConnectionFactoryException;
	public static String JMSTopicTransport_unavailableTopicConn;
	/**
	 * A locale-specific file may omit a key, and NLS then keeps the text from the base
	 * GHMessages.properties for that field. For example, a French variant that lacks this key
	 * still yields the base-file text here.
	 */
	public static String JMSTopicTransportTemplate_jmsBroker;
	public static String JMSTopicTransportTemplate_jmsBrokerNewText;
	public static String JMSTopicTransportTemplate_jmsDomain;
	public static String JMSTopicTransportTemplate_jmsDomainNewText;
	public static String JMSTopicTransportTemplate_logicalTransportDescription;
	public static String JMSTopicTransportTemplate_transportDescription;
	public static String JMSTrackerMessageFormatter_notJMSMsgDecompileException;
	public static String JMSTransport_cannotCallAddMsgListenerException;
	public static String JMSTransport_couldNotPublishMsgException1;
	public static String JMSTransport_couldNotPublishMsgException2;
	public static String JMSTransport_couldNotRemoveListenerException;
	public static String JMSTransport_errorAttemptingSendReplyException1;
	public static String JMSTransport_errorAttemptingSendReplyException2;
	public static String JMSTransport_errorCreatingListenerException1;
	public static String JMSTransport_errorCreatingListenerException2;
	/**
	 * initializeMessages stores each value as raw text; callers that need placeholders such as {0}
	 * filled in do so at use time, for example through NLS.bind.
	 */
	public static String JMSTransport_errorDuringReceiveProcessing;
	public static String JMSTransport_errorSendingRequestProcessingException1;
	public static String JMSTransport_errorSendingRequestProcessingException2;
	public static String JMSTransport_invalidDestinationException;
	public static String JMSTransport_invalidDestinationNameException;
	public static String JMSTransport_invalidReplyDestinationException;
	public static String JMSTransport_invalidReplyDestinationException1;
	public static String JMSTransport_invalidReplyDestinationException2;
	public static String JMSTransport_notFoundValidDestinationException;
	public static String JMSTransport_stubPortMessage;
	public static String JMSTransport_unableMonitorException;
	public static String JMSTransport_unableStartRecordingException;
	public static String JMSTransport_unavailableTransportException;
	public static String JMSTransport_unsupportedPassThroughBehaviorException;
	public static String JMSTransportConfigPane_advanced;
	public static String JMSTransportConfigPane_clientID;
	public static String JMSTransportConfigPane_connAuthenticationSameAsJNDI;
	public static String JMSTransportConfigPane_connectionSettings;
	public static String JMSTransportConfigPane_connFactory;
	public static String JMSTransportConfigPane_connSettings;
	public static String JMSTransportConfigPane_initialContextFactory;
	public static String JMSTransportConfigPane_jndiSettings;
	public static String JMSTransportConfigPane_msgProperties;
	public static String JMSTransportConfigPane_password;
	public static String JMSTransportConfigPane_properties;
	public static String JMSTransportConfigPane_providerUrls;
	public static String JMSTransportConfigPane_recordingTab;
	
	public static String JMSTransportConfigPane_settings;
	
	
	public static String JMSTransportConfigPane_ssl;
	public static String JMSTransportConfigPane_stubbingTab;
	public static String JMSTransportConfigPane_tempDestinationSettings;
	public static String JMSTransportConfigPane_useDestinationToMatch;
	public static String JMSTransportConfigPane_useJMSCorrelationIdToMatch;
	public static String JMSTransportConfigPane_useJMSMsgIdToMatch;
	public static String JMSTransportConfigPane_useJNDILookupDestination;
	public static String JMSTransportConfigPane_username;
	public static String JMSTransportContext_failGetDestinationReceiverException;
	public static String JMSTransportContext_failGetDestinationSenderException;
	public static String JMSTransportContext_failReturnDestinationSenderException1;
	public static String JMSTransportContext_failReturnDestinationSenderException2;
	public static String JMSTransportContext_invalidSelectorOnDestinationException;
	public static String JMSTransportTemplate_noBrokerUrlDefined;
	public static String JMSTransportTemplate_noProviderUrlDefined1;
	public static String JMSTransportTemplate_noProviderUrlDefined2;
	public static String JMSTransportTemplate_settingDetails1;
	public static String JMSTransportTemplate_settingDetails2;
	public static String JMSPlugin_description;
	public static String JMSProducerHeaderFieldsPanel_destinationType;
	public static String JMSQueueTransport_destinationMustBeQueueException1;
	public static String JMSQueueTransport_destinationMustBeQueueException2;
	public static String JMSQueueTransport_destinationMustBeQueueException3;
	public static String JMSQueueTransport_destinationMustBeQueueException4;
	public static String JMSQueueTransport_notGetQueueConnectionFactoryException;
	public static String JMSQueueTransport_queueConnUnavailable;
	public static String JMSQueueTransportTemplate_jmsBroker;
	public static String JMSQueueTransportTemplate_jmsBrokerNewText;
	public static String JMSQueueTransportTemplate_jmsDomain;
	public static String JMSQueueTransportTemplate_jmsDomainNewText;
	public static String JMSQueueTransportTemplate_logicalTransportDescription;
	public static String JMSQueueTransportTemplate_transportDescription;
	public static String JMSResourceFactory_cannotCreateJMSContextException;
	public static String JMSResourceFactory_genericConnFactoriesNotSupportedException;
	public static String JMSResourceFactory_invalidDestination;
	public static String JMSResponseHeaderFieldsPanel_replyTo;
	public static String JMSStreamMessageFormatter_jmsSessionUnableCreateStreamMsgException;
	
	public static String JMSStubbingConfigurationPanel_stubbingModeLabel;
	public static String JMSStubbingMode_directMode;
	public static String JMSStubbingMode_siftAndPassThroughMode;
	public static String MultipartMessageFormatter_invalidPartNameException;
	public static String MultipartMessageFormatter_msgContainInvalidPartFieldException;
	public static String MultipartMessageFormatter_unableCreateMultipartMsgException;
	public static String MultipartMessageFormatter_unsupportedMsgType;
	public static String NameSelectionPanel_add;
	public static String NameSelectionPanel_emptyNameField;
	public static String NameSelectionPanel_invalidName;
	public static String NameSelectionPanel_listAlreadyContainName;
	public static String NameSelectionPanel_nameAlreadyExist;
	public static String NameSelectionPanel_remove;
	public static String PollingMessageConsumer_receiverInterruptedException;
	public static String ServerPanel_password;
	public static String ServerPanel_port;
	public static String ServerPanel_server;
	public static String ServerPanel_updateSeconds;
	public static String ServerPanel_user;
	public static String SIBusResourceFactory_CouldNotCreateDestError;
	public static String SIBusResourceFactory_FailedToConnectError;
	public static String SIBusResourceFactory_FailedToConnectToProvidersError;
	public static String SIBusResourceFactory_NoClassFoundError;
	public static String SIBusResourceFactory_UnkownDestTypeError;
	public static String SIBusStubbingMode_directMode;
	/**
	 * Use this field name exactly as written; its properties key must have the same spelling for
	 * the lookup to succeed.
	 */
	public static String SIBusStubbingMode_UseSiftAndPadThru;
	public static String SonicCounterNames_agentMaxpoolsizeDesc;
	public static String SonicCounterNames_agentMaxusageDesc;
	public static String SonicCounterNames_agentMemusageDesc;
	public static String SonicCounterNames_agentMrvContainerDesc;
	public static String SonicCounterNames_agentMrvDomainDesc;
	public static String SonicCounterNames_agentPoolsizeDesc;
	public static String SonicCounterNames_agentPoolwaitsDesc;
	public static String SonicCounterNames_agentTotslthreadsDesc;
	public static String SonicCounterNames_appMsgReceivedDesc;
	public static String SonicCounterNames_brokerAppMsgDeliverDesc;
	public static String SonicCounterNames_brokerBytesDeliveredDesc;
	public static String SonicCounterNames_brokerBytesReceivedDesc;
	public static String SonicCounterNames_brokerConnRejectedDesc;
	public static String SonicCounterNames_brokerConnsCountDesc;
	public static String SonicCounterNames_brokerMrvBrokerDesc;
	public static String SonicCounterNames_brokerTopicSizeDesc;
	public static String SonicCounterNames_connsMrvBrokerDesc;
	public static String SonicCounterNames_connsMrvConnDesc;
	public static String SonicCounterNames_connsMrvReceivedDesc;
	public static String SonicCounterNames_msgDeliveredDesc;
	public static String SonicCounterNames_queueDeliveredDesc;
	public static String SonicCounterNames_queueMaxDepthDesc;
	public static String SonicCounterNames_queueMrvBrokerDesc;
	public static String SonicCounterNames_queueMrvQueueDesc;
	public static String SonicCounterNames_queueMsgCountDesc;
	public static String SonicCounterNames_queueMsgSizeDesc;
	public static String SonicCounterNames_queueReceivedDesc;
	public static String SonicCounterNames_ssAgentDesc;
	public static String SonicCounterNames_ssBrokerDesc;
	public static String SonicCounterNames_ssConnsDesc;
	public static String SonicCounterNames_ssQueueDesc;
	public static String SonicDatasourceBrowserBranch_failBuildNodes;
	public static String SonicDatasourceConfigPanel_configSummary;
	public static String SonicDatasourceConfigPanel_connection;
	public static String SonicDatasourceConfigPanel_domain;
	public static String SonicDatasourceConfigPanel_intervalSeconds;
	public static String SonicDatasourceConfigPanel_password;
	public static String SonicDatasourceConfigPanel_user;
	public static String SonicDestinationTransportTemplate_connToSonicMessagingService;
	public static String SonicDestinationTransportTemplate_sonicBroker;
	public static String SonicDestinationTransportTemplate_sonicBrokerNewText;
	public static String SonicDestinationTransportTemplate_sonicDomain;
	public static String SonicDestinationTransportTemplate_sonicDomainNewText;
	public static String SonicDestinationTransportTemplate_transportDescription;
	public static String SonicMessagePart_couldNotDecompileData;
	public static String SonicPlugin_description;
	public static String SonicProbeConfigFactory_theSonicProbeIsNoLongerSupported;
	public static String SonicQueueTransportTemplate_connToJavaMessagingService;
	public static String SonicQueueTransportTemplate_sonicBroker;
	public static String SonicQueueTransportTemplate_sonicBrokerNewText;
	public static String SonicQueueTransportTemplate_sonicDomain;

	public static String SonicQueueTransportTemplate_sonicDomainNewText;
	public static String SonicQueueTransportTemplate_transportDescription;
	public static String SonicResourceFactory_couldNotConnBrokerException;
	public static String SonicResourceFactory_couldNotCreateConnectionFactoryException;
	public static String SonicResourceFactory_couldNotCreateDestinationException;
	public static String SonicResourceFactory_mustSpecifyDestinationException;
	public static String SonicResourceFactory_notConfigSonicLibException;
	public static String SonicResourceFactory_unknownDestinationTypeException;
	public static String SonicTopicTransportTemplate_connToJavaMessagingService;
	public static String SonicTopicTransportTemplate_sonicBroker;
	public static String SonicTopicTransportTemplate_sonicBrokerNewText;
	public static String SonicTopicTransportTemplate_sonicDomain;
	public static String SonicTopicTransportTemplate_sonicDomainNewText;
	public static String SonicTopicTransportTemplate_transportDescription;
	public static String SonicTransportConfigPanel_3;
	public static String SonicTransportConfigPanel_brokerConnSettings;
	public static String SonicTransportConfigPanel_brokerUrl;
	public static String SonicTransportConfigPanel_connBrokerUrlTooltip;
	public static String SonicTransportConfigPanel_connectID;
	public static String SonicTransportConfigPanel_domain;
	public static String SonicTransportConfigPanel_idleTimeout;

	public static String SonicTransportConfigPanel_initialContextFactory;
	public static String SonicTransportConfigPanel_jndiSettings;
	public static String SonicTransportConfigPanel_password1;
	public static String SonicTransportConfigPanel_password2;
	public static String SonicTransportConfigPanel_properties;
	public static String SonicTransportConfigPanel_providerUrl;
	public static String SonicTransportConfigPanel_username1;
	public static String SonicTransportConfigPanel_username2;
	public static String SonicTransportTemplate_notSupportedLogicalFormat0;
	public static String SonicTransportTemplate_sonicIsNoLongerSupported;
	public static String UnsupportedSSLConfigurationGUI_unsupportedSSLConfigHtml;
	public static String UnsupportedSSLConfigurationGUI_unsupportedSSLConfigHtml2;
	public static String UnsupportedSSLConfigurationGUI_unsupportedSSLConfigHtml3;
	/**
	 * Last field in the list. A properties key with no matching field here is not loaded into any
	 * field, so adding a message needs both a key in the bundle and a new field in this class.
	 */
	public static String XMLMessageFormatter_unableCreateXmlMsgException;





	


	/**
	 * Runs once, when the class is first initialized, so every field is filled before any caller
	 * can read it. The JVM's class-initialization lock makes other threads that touch the class at
	 * the same moment wait until this block finishes, so they never see half-filled fields.
	 */
	static 
	{
		// Loads the bundle for the current default locale, using the variant fallback described at
		// BUNDLE_NAME, and assigns each matching field. A field with no key in any file is set to
		// a placeholder text that names the missing key, rather than being left null.
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
		// Runs after initializeMessages, so the decorator receives a class whose fields already
		// hold their localized text; swapping these two calls would change what it sees.
		GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);
	}

	/**
	 * Private, so outside code cannot create an instance. NLS fills the static fields without
	 * needing one.
	 */
	private GHMessages()
	{
		// DO NOT instantiate
	}

}
