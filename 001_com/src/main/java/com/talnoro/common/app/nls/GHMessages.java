/*
 * Holds localisable message texts as public static String fields. Eclipse NLS fills them in when
 * the class is initialised, matching each field name against a key in a properties bundle. Callers
 * use the values as MessageFormat patterns. For example, HTTPEventAPI formats
 * HTTPEventAPI_failSendEventException with the event name, the destination URL and the I/O error
 * text. Adding a message means adding both a field here and a key of the same name in the bundle.
 */
package com.talnoro.common.app.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Externalised messages to handle locale issues.
 */
public class GHMessages extends NLS {
    
    /**
     * The bundle base name is this class's fully qualified name, so NLS looks for
     * GHMessages.properties and its locale variants in the same package on the class path.
     */
    private static final String BUNDLE_NAME = GHMessages.class.getName();
  
    // Test Engine messages
    public static String RESTApplicationFactorySPI_errorOccuredOpenProject;
    /**
     * Fields are grouped by the component that uses them. Only the field name links a message to
     * its bundle key, so renaming a field without renaming the key loses the text.
     */
    public static String RESTApplicationFactorySPI_noValidLicenseKeyAvailable;
    
    public static String DeployHelper_jvmOptionsForFailingEngine;
    public static String DeployHelper_noValidLicenseKeyAvailable;
    public static String DeployHelper_unexpectedErrorOccured1;
    public static String DeployHelper_unknownEngineExitReason;
    public static String DeployHelper_unexpectedEngineExit;
    public static String DeployHelper_unableRunStub;
    public static String DeployHelper_couldntCreateInputFile;


    // Execution agent messages
    public static String Deployer_noEngine;
    public static String Deployer_failedToUnzip;
    public static String Deployer_failedToReadMetadata;
    public static String Deployer_failedToReadMetadata2;
    public static String Deployer_failedToLocateProject;
    public static String Deployer_nothingToRun;

    public static String Application_failedToStart;
    public static String Application_failedToStopIDS;
    
    // Test Engine Agent
    public static String Agent_exceptionCreatingTempDirs;
    public static String Agent_missingTempDir;
    public static String Agent_usingTempDir;
    public static String Agent_tempFileLocationError;
    public static String Agent_noInstanceFound;
    public static String Agent_launchingAs;
    public static String Agent_availableTestEngine;
    public static String Agent_appResolveError;
    public static String Agent_readingConfig;
    public static String Agent_missingBindAddress;
    public static String Agent_missingProbePort;
    public static String Agent_probePortInteger;
    public static String Agent_noLicense;
    public static String Agent_ospid;
    public static String Agent_unableToCreateApp;
    public static String Agent_listeningOn;
    public static String Agent_logsWrittenTo;
    public static String ApplicationFactory_NoLicense;
    public static String Agent_portOption;
  
    public static String Agent_unableToGetOSPID;
    public static String Agent_alreadyInUse;
    public static String Agent_extObjNullException;
    public static String Agent_extObjNotInstanceOfExternalAgentException;
    public static String Agent_ghRepoOption;
    public static String Agent_cOption;
    public static String Agent_pOption;
    public static String Agent_unableToObtainLock;
    
    // Test Engine Comms
    public static String RTCPComms_registerAllDomains;
    public static String RTCPComms_incorrectURL;
    public static String RTCPComms_invalidDomainConfiguration;

    // Test Engine Command Handler
    public static String RTCPCommandHandler_notLicensed;

    // App factory HTTP API and SPI
    public static String HTTPApplicationAPI_hasInvalidValueException;
    public static String HTTPApplicationAPI_invalidUrlException;
    public static String HTTPApplicationAPI_noKeyValueInReplyException;
    public static String HTTPApplicationAPI_noSendMsgTo;
    public static String HTTPApplicationAPI_receivedFailResponseException;
    public static String HTTPApplicationFactoryAPI_hasInvalidValueException;
    public static String HTTPApplicationFactoryAPI_invalidUrlException;
    public static String HTTPApplicationFactoryAPI_noKeyValueReplyException;
    public static String HTTPApplicationFactoryAPI_notSendMsgToException;
    public static String HTTPApplicationFactoryAPI_receiveFailFromException;
    public static String HTTPApplicationFactorySPI_StartSPIException;
    /**
     * HTTPEventAPI formats this with the slashed event name and destination URL, then appends the
     * reply's error summary after the formatted text.
     */
    public static String HTTPEventAPI_errorTryingSendException;
    /**
     * This is formatted with three arguments in order: the event name, the destination URL and the
     * IOException message.
     */
    public static String HTTPEventAPI_failSendEventException;
    /**
     * This is formatted with the destination URL as its only argument.
     */
    public static String HTTPEventAPI_invalidUrlException;
    
    static {
        // initialise resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
    }
  
    /**
     * The private constructor stops instances from being made. The messages are read only through
     * the static fields, which are filled in the first time the class is used.
     */
    private GHMessages() {}

}
