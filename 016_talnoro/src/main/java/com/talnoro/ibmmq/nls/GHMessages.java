/*
 * Holds localized message texts as public static String fields, each filled from a properties
 * bundle when the class is first initialized. The static block hands the class to Eclipse NLS. NLS
 * reads the bundle and gives each field the value of the key with exactly the same name. The block
 * then passes the class and a second bundle name to GHMessageIdDecorator. Callers read the fields
 * directly and never create an instance. The fields are set during class initialization, which the
 * JVM completes before any other class can read them.
 */
package com.talnoro.ibmmq.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets NLS.initializeMessages treat this class as a message holder. The class holds
 * only static members.
 */
public class GHMessages extends NLS {
    /**
     * NLS resolves this name as a resource path through this class's class loader:
     * com/talnoro/ibmmq/nls/GHMessages.properties plus its locale variants. The NON-NLS marker
     * stops Eclipse's externalization tooling from flagging this literal itself as text to
     * translate.
     */
    private static final String BUNDLE_NAME = "com.talnoro.ibmmq.nls.GHMessages"; //$NON-NLS-1$
    /**
     * This name is only passed to GHMessageIdDecorator in the static block. NLS never loads this
     * bundle, so its keys do not assign any field here.
     */
    private static final String BUNDLE_MSGIDS = "com.talnoro.ibmmq.nls.GHMessageIdentifiers"; //$NON-NLS-1$

    /**
     * Each field's name is its bundle key, matched exactly and case-sensitively. NLS only assigns
     * fields that are public, static and not final, so changing any of those modifiers would stop
     * the bundle from filling that field.
     */
    public static String DistributedDivert_messagesBeingRouted;
    /**
     * NLS looks fields up by name, so the order of these declarations and the blank lines that
     * group them have no effect at run time.
     */
    public static String ZosDivert_messagesBeingRouted;

    /**
     * Renaming a field without renaming its key in every bundle file breaks the pair. The field
     * then gets a missing-message text built from its name, and the old key goes unused.
     */
    public static String DistributedDivertManager_failedToOpenSUTQueue;

    /**
     * Adding a message takes two matching steps: a field here and a key with the same spelling in
     * the base bundle file. A key placed only in a locale file fills the field only while that
     * locale is the default.
     */
    public static String MQTransportTemplate_queueManager;
    public static String MQTransportTemplate_channel;
    public static String MQTransportTemplate_host;
    public static String MQTransportTemplate_logicalName;
    public static String MQTransportTemplate_physicalName;
    public static String MQTransportTemplate_configureMQtransportmessagingSettings;
    public static String MQTransportTemplate_aConnectionToIBMMessagingSystem;
    public static String MQTransportTemplate_logicalNameNewText;
    public static String MQTransportTemplate_physicalNameNewText;
    public static String MQTransportTemplate_longDescription;
    /**
     * MQTransport_noSet1 and MQTransport_noSet2 are unrelated keys to NLS, which neither joins nor
     * orders them. Any pairing of the two happens where callers use them.
     */
    public static String MQTransport_noSet1;
    public static String MQTransport_noSet2;
    public static String MQTransport_unableToExtract;
    public static String MQTransport_unableToCreateMessage;
    public static String MQTransport_plzSpeifyQName;
    public static String MQTransport_noqueueName;
    public static String MQTransport_invalidChannel;
    /**
     * Like the noSet pair, each of these two fields is looked up on its own. If one key is absent
     * from a locale file, only that field falls back to the less specific file.
     */
    public static String MQTransport_noRelyQName1;
    public static String MQTransport_noRelyQName2;
    public static String MQTransport_noReplyQ;
    public static String MQTransport_invalidQueuePut;
    public static String MQTransport_invalidQueueGet;
    public static String MQTransport_invalidQueueRead;
    public static String MQTransport_invalidQueueBrowseFirst;
    public static String MQTransport_invalidQueueBrowseNext;
    public static String MQTransport_invalidQueueBrowse;
    public static String MQTransport_invalidQueueWrite;
    public static String MQTransport_formatterDidNotReturn;
    public static String MQTransport_couldNotCreateUrl;
    public static String MQTransport_couldNotAccessCredentialsOverride;
    public static String MQTransport_errPutting;
    public static String MQTransport_noFormatter;
    public static String MQTransport_errAccessingQ;
    public static String MQTransport_errResolving;
    public static String MQTransport_enterAQName;
    public static String MQTransport_cannotCreateQManager;
    /**
     * NLS stores the raw text and does no formatting. If a value holds {0}-style placeholders, the
     * caller fills them, for example with NLS.bind. Binding the pattern "limit {0}" with 5 gives
     * "limit 5", while reading the field directly shows the braces unchanged.
     */
    public static String MQTransport_invalidResilientConnectionMaxRetryValue;
    public static String MQTransport_invalidResilientConnectionRetryIntervalValue;
    
    /**
     * Like every field here, this holds only the bundle text. Nothing in this class inspects or
     * compares it.
     */
    public static String MQTransport_javaVersion;

    /**
     * MQTransport_noFormatterSpecfied and MQTransport_noFormatterSpecified are two distinct keys
     * that differ by one letter. Each field is filled only from the key spelled exactly as its own
     * name, so a bundle entry under one spelling never reaches the other field.
     */
    public static String MQTransport_noFormatterSpecfied;
    public static String MQTransport_noFormatterSpecified;
    public static String MQTransport_couldNotStartMq;
    public static String MQTransport_notStartMqUnsuppotedRecordingType;
    public static String MQTransport_transportNotAvailable;
    public static String MQTransport_fileDoesNotExist;
    public static String MQTransport_noQueueNameWasSpecified;
    public static String MQTransport_couldNotStartMonitorMQ;
    public static String MQTransport_browseTakeProperty;
    public static String MQTransport_couldNotGetDivertManager;
    public static String MQTransport_failedToGetDivertInformation;
    public static String MQTransport_failedToStartDivert;
    public static String MQTransport_failedToStartDivertingBecauseDivertDead;
    public static String MQTransport_failedToStopDivert;
    public static String MQTransport_passThroughCalledMessage;

    /**
     * The prefix before the underscore is just part of the key string. NLS gives it no meaning and
     * does not check that a class with that name exists.
     */
    public static String AbstractDivertManager_numUnhandledMessagesPassedThrough;
    public static String AbstractDivertManager_numUnhandledMessagesDiscarded;
    public static String AbstractDivertManager_failedToCloseQueue;
    public static String AbstractDivertManager_failedToCloseDivertQueue;
    public static String AbstractDivertManager_failedToCloseStubQueue;
    public static String AbstractDivertManager_failedToCloseStubQMConnection;

    /**
     * NLS reads the bundle through Properties.load on a byte stream, so the files are read as
     * ISO-8859-1. Characters outside that set must be written there as backslash-u escapes.
     */
    public static String AbstractMessageReceiver_qmConnectionLost;
    public static String AbstractMessageReceiver_attemptToReconnectToQM;
    public static String AbstractMessageReceiver_brokenConnectionNotRestored;
    public static String AbstractMessageReceiver_errGetingMessage;
    public static String AbstractMessageReceiver_receiveMessageError;
    public static String AbstractMessageReceiver_receiveMessageRemoteQueueError;
    public static String AbstractMessageReceiver_receiveMessageRemoteQueueManagerError;

    /**
     * Lookup starts from the default locale. For fr_CA, NLS tries GHMessages_fr_CA.properties,
     * then GHMessages_fr.properties, then GHMessages.properties, and for each key the first file
     * that defines it wins.
     */
    public static String ConfigPanel_title;
    public static String ConfigPanel_encoding;
    public static String ConfigPanel_characterSet;
    public static String ConfigPanel_messagePriority;
    public static String ConfigPanel_expiryInterval;

    /**
     * A field with no key in any loaded file is not left null. NLS gives it a missing-message text
     * naming the key and the bundle, so a misspelled key shows up as that text wherever the field
     * is displayed, not as an exception.
     */
    public static String ReportPanel_report;
    public static String ReportPanel_negativeActionNotify;
    public static String ReportPanel_positiveActionNotify;
    public static String ReportPanel_expiration;
    public static String ReportPanel_confirmOnArrival;
    public static String ReportPanel_confirmOnDelivery;
    public static String ReportPanel_exception;
    public static String ReportPanel_discardMessage;
    public static String ReportPanel_feedback;
    public static String ReportPanel_reportFlags;

    /**
     * Fields are assigned once per class loader, during the class initialization that the first
     * read of any field triggers. Editing a bundle file after that has no effect until the class
     * is loaded again.
     */
    public static String MQObservationPointConfigPane_testConnectionTitle;

    public static String MQObservationPointConfigPane_testConnectionFailedTitle;

    /**
     * The JVM's class-initialization lock covers reads from other threads. The static block
     * finishes before any other thread can use the class, so such a thread sees the loaded values.
     */
    public static String QueueNameSelectorComboBox_browseNames;

    public static String QueueNameSelectorDialog_notAQueueName;
    public static String QueueNameSelectorDialog_incorrectPermissions;
    public static String QueueNameSelectorDialog_noQueues;

    /**
     * Keys are case-sensitive. GeneralPanel_Messagetype needs a bundle key with the same capital M
     * and lower-case t, and a key spelled GeneralPanel_messageType would not match it.
     */
    public static String GeneralPanel_dynamicReply;
    public static String GeneralPanel_replyManager;
    public static String GeneralPanel_general;
    public static String GeneralPanel_queueManager;
    public static String GeneralPanel_Messagetype;
    public static String GeneralPanel_persistent;
    public static String GeneralPanel_notPersistent;
    public static String GeneralPanel_persistAsPerQDef;

    public static String GeneralPanel_queue;
    public static String GeneralPanel_reply;
    public static String GeneralPanel_replyQueue;

    public static String GeneralPanel_request;
    public static String GeneralPanel_datagram;
    public static String GeneralPanel_report;
    public static String GeneralPanel_messagePersistence;
    public static String GeneralPanel_queueNameSelectorDialogTitle;
    public static String GeneralPanel_replyQueueNameSelectorDialogTitle;
    public static String GeneralPanel_replyOverride;
    public static String GeneralPanel_replyOverrideTooltip;

    /**
     * A key that is in a bundle file but has no field here is ignored for this class. It neither
     * creates a field nor stops the other fields from loading.
     */
    public static String SegmentationPanel_segmentation;
    public static String SegmentationPanel_segAllowed;
    public static String SegmentationPanel_lastSegOfLogicalMessage;
    public static String SegmentationPanel_logicalSeq;
    public static String SegmentationPanel_messageFlag;
    public static String SegmentationPanel_SegmentOfLogicalMessage;
    public static String SegmentationPanel_lsatLogicalMessage;
    public static String SegmentationPanel_offset;
    public static String SegmentationPanel_memberOfAGroup;

    public static String QueueDetails_queueDetails;

    public static String NamelistDetails_nameListDetails;

    /**
     * These fields are public and not final, so any code can overwrite one after loading. Every
     * later reader then sees the new value, because there is only one copy per class loader.
     */
    public static String ContextPanel_context;
    public static String ContextPanel_userId;
    public static String ContextPanel_appOriginData;
    public static String ContextPanel_accountingToken;
    public static String ContextPanel_appIdentityData;

    public static String IdentifiersPanel_identifier;
    public static String IdentifiersPanel_messageId;
    public static String IdentifiersPanel_correlationId;
    public static String IdentifiersPanel_groupId;

    /**
     * Label and tooltip texts are plain strings like the rest. NLS does no markup processing, so
     * whatever the bundle holds reaches the caller exactly as written.
     */
    public static String ModelQueuePanel_modelQ;
    public static String ModelQueuePanel_useDefaultModelQ;
    public static String ModelQueuePanel_queuePrefixLabel;
    public static String ModelQueuePanel_queuePrefixToolTip;
    public static String ModelQueuePanel_openOptionsLabel;
    public static String ModelQueuePanel_OpenOptionsDialogTitle;
    public static String ModelQueuePanel_overrideSingleOpenOptionToolTip;
    public static String ModelQueuePanel_overrideMultipleOpenOptionsToolTip;

    /**
     * Each key ending in WithMQInfo is separate from its plain counterpart. The calling code
     * chooses which one to use; nothing here links the two.
     */
    public static String DistributedMQConfigurator_failedToCreateNewRuleNamelist;
    public static String DistributedMQConfigurator_failedToCreateNewRuleNamelistWithMQInfo;
    public static String DistributedMQConfigurator_failedToCreateNewNamelist;
    public static String DistributedMQConfigurator_failedAddingRule;
    public static String DistributedMQConfigurator_failedAddingRuleWithMQInfo;
    public static String DistributedMQConfigurator_failedAlteringNamelist;
    public static String DistributedMQConfigurator_failedAlteringNamelistWithMQInfo;
    public static String DistributedMQConfigurator_rulesNamelistDoesNotExist;
    public static String DistributedMQConfigurator_failedToDeleteNamelist;

    /**
     * This block repeats the DistributedMQConfigurator key names with the ZosConfigurator prefix
     * and adds ZosConfigurator_failedInquiringOnQueueWithMQInfo. Each prefix still needs its own
     * bundle entries, since NLS shares no values between fields.
     */
    public static String ZosConfigurator_failedToCreateNewRuleNamelist;
    public static String ZosConfigurator_failedToCreateNewRuleNamelistWithMQInfo;
    public static String ZosConfigurator_failedToCreateNewNamelist;
    public static String ZosConfigurator_failedAddingRule;
    public static String ZosConfigurator_failedAddingRuleWithMQInfo;
    public static String ZosConfigurator_failedAlteringNamelist;
    public static String ZosConfigurator_failedAlteringNamelistWithMQInfo;
    public static String ZosConfigurator_failedInquiringOnQueueWithMQInfo;
    public static String ZosConfigurator_rulesNamelistDoesNotExist;
    public static String ZosConfigurator_failedToDeleteNamelist;


    /**
     * Button and dialog texts load the same way as messages. A missing key here yields the
     * missing-message text wherever the value is shown.
     */
    public static String OptionsPanelDialog_okString;
    public static String OptionsPanelDialog_cancelString;
    public static String OptionsPanelDialog_toolTipText;
    public static String OptionsPanelDialog_errorDialogLabel;
    public static String OptionsPanelDialog_errorDialogTitle;

    /**
     * Declarations with one prefix can sit in several places, as the DistributedDivertManager
     * fields do here and further up. NLS finds each of them by name regardless of position.
     */
    public static String DistributedDivertManager_failedToOpenFixedDivertQueue;
    public static String DistributedDivertManager_failedToOpenDynamicDivertQueue;

    public static String DistributedDivertManager_failedToCreateQMConnection;

    public static String DistributedDivert_failedToPassThroughMessages;

    public static String DistributedDivertManager_failedToOpenDynamicStubQueue;
    public static String DistributedDivertManager_failedToOpenFixedStubQueue;

    public static String ZosDivertManager_failedToCreateQMConnection;
    public static String ZosDivertManager_failedToOpenDynamicStubQueue;
    public static String ZosDivertManager_failedToOpenFixedStubQueue;
    public static String ZosDivertManager_failedToOpenSUTQueue;
    public static String ZosDivertManager_memberOfQSGButNoSharedQueueSupport;
    public static String ZosDivertManager_sharedQueueDynamicNotSupported;
    public static String QueueManagerAdministrator_couldNotAccessQueue;

    public static String ConfigureQMForIntercept_invalidNumberOfNamelistEntries;

    public static String ZosDivert_failedToPassThroughMessages;
    /**
     * DivertMessageReceiver_qmConnectionReestablished and
     * DirectMessageReceiver_qmConnectionReestablished are independent. Editing one bundle value
     * leaves the other unchanged even if both texts read alike.
     */
    public static String DivertMessageReceiver_qmConnectionReestablished;
    public static String DirectMessageReceiver_qmConnectionReestablished;
    public static String MQDetailsRenderer_queue;
    public static String MQDetailsRenderer_resourceDesc;
    public static String MQDetailsRenderer_description;
    public static String MQDetailsRenderer_persistent;
    public static String MQDetailsRenderer_nonPersistent;
    public static String MQDetailsRenderer_request;
    public static String MQDetailsRenderer_reply;
    public static String MQDetailsRenderer_datagram;
    public static String MQDetailsRenderer_report;
    public static String MQDetailsRenderer_invocationWithReply;
    public static String MQDetailsRenderer_invocationNoReply;
    public static String MQDetailsRenderer_invocationDRQ;
    public static String MQDetailsRenderer_putToQueue;
    public static String MQDetailsRenderer_queueManagedPers;
    public static String MQQueueManagerEventSource_failedToStartRecordingNoReason;
    public static String MQQueueManagerEventSource_failedToStartRecordingErrorMsg;
    public static String MQQueueManagerEventSource_failToStartRecordingErrorReasonWithCommandServerHint;
    public static String MQQueueManagerEventSource_transportNotAvailableWithReason;
    public static String MQRecordingStudioPageContibution_queues;
    public static String MQRecordingStudioPageContibution_includeAdminMessage;
    public static String MQRecordingStudioPageContibution_specifythePrefix;
    public static String MQRecordingStudioPageContibution_theMaximunLength2;
    public static String MQRecordingStudioPageContibution_validchars;
    public static String MQRecordingStudioPageContibution_teardownAfterRecording;
    public static String MQRecordingStudioPageContibution_ifSelectedThisWillRemoveTheRecordingQueues;

    public static String MQReplyDestModellerWizardPage_title;
    public static String MQReplyDestModellerWizardPage_description;

    public static String QueueNameLocator_unexpectedResult;

    public static String MQTransport_failToProcessPassthrough;
    public static String MQTransport_failedToProcessFinishupstub;
    public static String MQTransport_errOccured;

    public static String MQProxyRoutingRuleFactory_problemConfiguringRoutingRules;
    public static String MQProxyRoutingRuleFactory_transportNotAvailable;
    public static String MQProxyRoutingRuleFactory_wrongTransportType;

    public static String MQRecordingConfigurationPanel_queueRecording;
    public static String MQRecordingConfigurationPanel_queueSuffix;
    public static String MQRecordingConfigurationPanel_queueSuffix1;
    public static String MQRecordingConfigurationPanel_queueSuffix2;
    public static String MQRecordingConfigurationPanel_theSuffixUsed;
    public static String MQRecordingConfigurationPanel_theSuffixUsedToIdentify;
    public static String MQRecordingConfigurationPanel_transportRecording;
    public static String MQRecordingConfigurationPanel_useDefaultModelQueue;
    public static String MQRecordingConfigurationPanel_modelQueue;
    public static String MQRecordingConfigurationPanel_recordingMode;

    public static String QMCredentialsXMLOverrideLookupFactory_couldNotLoadOverrideFile;

    public static String BaseMQSSLConfigurationProvider_overrideProtocolsNotSupported;
    public static String BaseMQSSLConfigurationProvider_couldNotCreateMQSSLSocketFactory;
    public static String BaseMQSSLConfigurationProvider_couldNotAccessTrustStore;
    public static String BaseMQSSLConfigurationProvider_couldNotAccessKeyStore;
    /**
     * A separator value may need to start or end with spaces. Properties.load drops leading
     * whitespace before a value but keeps trailing whitespace, so leading spaces must be
     * backslash-escaped in the bundle file.
     */
    public static String BaseMQSSLConfigurationProvider_errorMessageSeparator;

    public static String MQObservationModeller_mqOperation;

    /**
     * The trailing 3 is part of the key, so the bundle must define exactly MQConfigProperties_3.
     * NLS does not treat numeric suffixes specially.
     */
    public static String MQConfigProperties_3;

    public static String XmlOverrideLookup_NoCredentialsOverrideFound;
    public static String XmlOverrideLookup_failedLoadingOverrideFile;

    public static String DivertMessageReceiver_couldNotGetDriver;

    public static String MQTransport_monitorUsingAliasOnlySupportMQ;

    public static String MQTransport_monitorOnlySupportMQ;

    public static String MQTransport_monitorOnlySupportMQ7;
    public static String MQTransport_noQueue;

    /**
     * NLS reads every field's value in a single pass at class initialization. The length of this
     * list therefore adds to that one load, not to each later read.
     */
    public static String MQConfigPane_options;
    public static String MQConfigPane_properties;
    public static String MQConfigPane_optionsPanelButtonTitle;

    public static String MQConfigPane_connectionManagement;
    public static String MQConfigPane_allowConnectionsToBeManagedAutomatically;
    public static String MQConfigPane_stubbing;
    public static String MQConfigPane_simpleTesting;
    public static String MQConfigPane_manyVirtualServices;
    public static String MQConfigPane_balanced;
    public static String MQConfigPane_maximizePerformance;
    public static String MQConfigPane_minimizeResources;
    public static String MQConfigPane_mixedTesting_virtualServices;
    /**
     * Values from the base file fill any key that a locale file leaves out. A partly translated
     * locale file still yields a value for every field the base file defines.
     */
    public static String MQStubbingConfigurationPanel_divertedQ;
    public static String MQStubbingConfigurationPanel_stubQ;
    public static String MQStubbingConfigurationPanel_DivertQueueSuffix;
    public static String MQStubbingConfigurationPanel_StubQueueSuffix;
    public static String MQStubbingConfigurationPanel_stubbingMode;
    public static String MQStubbingConfigurationPanel_openOptionsLabel;
    public static String MQStubbingConfigurationPanel_openOptionsToolTip;
    public static String MQStubbingConfigurationPanel_openOptionsToolTip_setAllContextUsage;
    public static String MQStubbingConfigurationPanel_passThroughQueueOpenOptionsBorder;

    public static String MQStubbingConfigurationPanel_passThroughQueueClusteredCheckBox;
    public static String MQStubbingConfigurationPanel_passThroughUnhandledMessage;

    public static String MQTransport_unsupportedPassthroughBehaviour;

    public static String MQTransport_passThroughQueueOptionsWarning;

    /**
     * A field read before NLS assigns it would still be null. Only code run inside this class's
     * own initialization can see that state, because reads from outside wait for the static block
     * to finish.
     */
    public static String MQConfigPane_treatStringAsBytesCheckboxLabel;
    public static String MQConfigPane_fileOrUrl;
    public static String MQConfigPane_queueManager;
    public static String MQConfigPane_qmConnection;
    public static String MQConfigPane_channel;
    public static String MQConfigPane_host;
    public static String MQConfigPane_port;
    public static String MQConfigPane_hostName;
    public static String MQConfigPane_qmPattern;
    public static String MQConfigPane_connection;
    public static String MQConfigPane_userName;
    public static String MQConfigPane_password;
    public static String MQConfigPane_appType;
    public static String MQConfigPane_appName;
    public static String MQConfigPane_ssl;
    public static String MQConfigPane_advanced;
    public static String MQConfigPane_recording;
    public static String MQConfigPane_queueOpen;
    public static String MQConfigPane_readingOption;
    public static String MQConfigPane_browsingOptions;
    public static String MQConfigPane_writeOptions;
    public static String MQConfigPane_getTakeMessage;
    public static String MQConfigPane_putMessage;
    public static String MQConfigPane_browse;
    public static String MQConfigPane_browseFirst;
    public static String MQConfigPane_browseNext;
    public static String MQConfigPane_readingGetTakeMessageDialogTitle;
    public static String MQConfigPane_writingOpenOptionsDialogTitle;
    public static String MQConfigPane_writingPutMessageDialogTitle;
    public static String MQConfigPane_browsingOpenOptionsDialogTitle;
    public static String MQConfigPane_browsingFirstMessageDialogTitle;
    public static String MQConfigPane_browsingNextMessageDialogTitle;
    public static String MQConfigPane_connectUsingCcdt;
    public static String MQConfigPane_connectUsingChannel;
    public static String MQConfigPane_settings;
    public static String MQConfigPane_readingOpenOptionsDialogTitle;
    public static String MQConfigPane_temporaryDestinationSettings;
    public static String MQConfigPane_pcfModelQueueSettings;
    public static String MQConfigPane_automatedCorrelationIDMappingPanelText;
    public static String MQConfigPane_automatedCorrelationIDMappingButtonLabel;
    public static String MQConfigPane_noAutomatedCorrelationIDMappingButtonLabel;
    public static String MQConfigPane_noAutomatedCorrelationIDMappingToMessageIdButtonLabel;

    public static String MQConnectionResiliencyConfigPanel_connectionResilienceToggleLabel;
    public static String MQConnectionResiliencyConfigPanel_connectionResilienceToggleTooltip;
    public static String MQConnectionResiliencyConfigPanel_retryIntervalLabel;
    public static String MQConnectionResiliencyConfigPanel_retryIntervalTooltop;
    public static String MQConnectionResiliencyConfigPanel_infiniteRetryAttempsLabel;
    public static String MQConnectionResiliencyConfigPanel_infiniteRetryAttemptsTooltip;
    public static String MQConnectionResiliencyConfigPanel_maximumRetryAttemptsLabel;
    public static String MQConnectionResiliencyConfigPanel_maximumRetryAttemptsTooltip;
    public static String MQConnectionResiliencyConfigPanel_retryOnAuthorizationErrorsLabel;
    public static String MQConnectionResiliencyConfigPanel_retryOnAuthorizationErrorsToolTip;

    /**
     * A properties value can span several lines with a trailing backslash. Properties.load joins
     * the lines and drops the leading whitespace of each continuation, so a long text arrives in
     * its field as one string.
     */
    public static String MQConsumerConfigPane_consumerWillsubscribeQueue;
    public static String MQConsumerConfigPane_queue;
    public static String MQConsumerConfigPane_logicalSeqNum;
    public static String MQConsumerConfigPane_offset;
    public static String MQConsumerConfigPane_queueNameSelectorDialogTitle;
    public static String MQConsumerConfigPane_watchMessageNotNull;
    public static String MQConsumerConfigPane_watchMessageNull;

    public static String MQMonitorEditor_queue;
    public static String MQMonitorEditor_includeAdminMessage;

    /**
     * The WithHints and plain variants, and the hint and separator keys after them, are separate
     * strings. Any combining of a message with hints is done by the caller, not by NLS.
     */
    public static String MQMirrorQBasedRecorder_problemRecordingQueueWithHints;
    public static String MQMirrorQBasedRecorder_problemRecordingQueue;
    public static String MQMirrorQBasedRecorder_problemHintWithSeparator;
    public static String MQMirrorQBasedRecorder_checkModelQueueExistsProblemHint;
    public static String MQMirrorQBasedRecorder_checkCommandServerRunningProblemHint;

    public static String MQObservationPoint_webSphereMQ;

    public static String MQTransport_dynamicSubscribeModeNotValid;

    public static String MQObservationPointFactory_webSphereMQ;

    public static String MQSSLConfigurationPanel_keyStore;
    public static String MQSSLConfigurationPanel_trustStore;
    public static String MQSSLConfigurationPanel_cipherSuite;
    public static String MQSSLConfigurationPanel_useSSL;
    public static String MQSSLConfigurationPanel_overrideSSLProtocols;
    public static String MQSSLConfigurationPanel_overrideProtocolsTextBoxToolTipText;
    public static String MQSSLConfigurationPanel_peerName;
    public static String MQSSLConfigurationPanel_ifSetConnectionsSucceed;
    public static String MQSSLConfigurationPanel_fipsRequired;
    public static String MQSSLConfigurationPanel_keyResetCount;
    public static String MQSSLConfigurationPanel_notSupportedInMQ53usesFIPS;
    public static String MQSSLConfigurationPanel_notSupportInMQ53RespesentTotalNumber;
    public static String MQSSLConfigurationPanel_trustStoreCannotBeEmpty;
    public static String MQSSLConfigurationPanel_toUseThisTransportSelectCipherOrDisableSSL;
    public static String MQSSLConfigurationPanel_selectTheCipherSuite;
    public static String MQSSLConfigurationPanel_selectTheIdentityStoreSeverCert;
    public static String MQSSLConfigurationPanel_selectTheIdentityStoreClientCert;

    public static String MQPlugin_MQPluginDescript;

    public static String MQObservationPointConfigPane_missingQueueManager;
    public static String MQObservationPointConfigPane_missingHostname;
    public static String MQObservationPointConfigPane_missingPort;
    public static String MQObservationPointConfigPane_missingChannel;
    public static String MQObservationPointConfigPane_queues;
    public static String MQObservationPointConfigPane_selectExisting;
    public static String MQObservationPointConfigPane_populateFromExisting;
    public static String MQObservationPointConfigPane_connectionFailed;
    public static String MQObservationPointConfigPane_connectionSuccessful;
    public static String MQObservationPointConfigPane_noResources;
    public static String MQObservationPointConfigPane_specifyPrefix;
    public static String MQObservationPointConfigPane_includeAdmin;
    public static String MQObservationPointConfigPane_testConnection;

    /**
     * The last field declared here loads in the same pass as the first. No field is looked up
     * lazily on its first read.
     */
    public static String MQObservationPointFactory_dependenciesNeeded;

    static{
        // NLS scans this class's fields, loads the bundle variants for the default locale and
        // assigns each field whose name matches a key. This call must come before the decorator
        // call below, so the fields already hold text when the decorator receives the class.
        NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
        // When this line runs, every field already holds its loaded or missing-message text. If
        // this call throws, class initialization fails: the first read raises
        // ExceptionInInitializerError and every later read raises NoClassDefFoundError.
        GHMessageIdDecorator.decorate( BUNDLE_MSGIDS, GHMessages.class );
    }


    /**
     * The constructor is private and empty, so no code outside this class can create an instance.
     * None is needed, since every member is static.
     */
    private GHMessages(){
    }
}
