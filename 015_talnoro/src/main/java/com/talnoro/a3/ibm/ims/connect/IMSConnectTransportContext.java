package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.ConnectionlessTransportContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.ibm.ims.connect.utils.IMSConnectMessageUtils;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.identity.RACFSettings;
import com.talnoro.ssl.SSLRegistry;
import com.talnoro.ssl.SslSettings;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.concurrent.ThreadFactorys;
import com.talnoro.utils.throwable.GHException;
import com.ibm.connector2.ims.ico.IMSConnection;
import com.ibm.connector2.ims.ico.IMSConnectionSpec;
import com.ibm.connector2.ims.ico.IMSConnectionWrapper;
import com.ibm.connector2.ims.ico.IMSInteractionSpec;
import com.ibm.connector2.ims.ico.IMSManagedConnectionFactoryWrapper;
import com.ibm.connector2.ims.ico.IMSTCPIPManagedConnectionWrapper;
import com.ibm.ims.connect.Connection;
import com.ibm.ims.connect.ImsConnectApiException;
import com.ibm.ims.connect.ImsConnectCommunicationException;
import com.ibm.ims.connect.ImsConnectExecutionException;
import com.ibm.ims.connect.InputMessage;
import com.ibm.ims.connect.OutputMessage;
import com.ibm.ims.connect.TmInteraction;
import com.ibm.ims.ico.IMSNumConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.EISSystemException;

/**
 * A-Cubed based implementation of IMS Connect transport for connecting
 * to, and operating with, remote IMS systems.  Provides transport
 * implementations for methods used by the Publish and Respond actions
 * for sending and receiving messages.
 *
 */
public class IMSConnectTransportContext extends ConnectionlessTransportContext {

    private static final Logger log = Logger.getLogger(IMSConnectTransportContext.class.getName());

    /** Default interaction timeout (in milliseconds) */
    private static final int INTERACTION_TIMEOUT = 120000;

    /** Default IMS Connect timeout (in milliseconds) */
    private static final int IMS_CONNECT_TIMEOUT = 60000;

    /**
     * -1 is passed as the Type-1 receive execution timeout.
     */
    private static final int IMS_CONNECT_TYPE1_EXECUTION_TIMEOUT = -1;

    /** Client IDs for connecting to IMS which do not specify a client ID will connect using this client ID */
    private static final String NO_CLIENT_ID = "";

    /** The name that should be used for fields pulled out of the body of a message from IMS Connect */
    private static final String MESSAGE_SEGMENT_FIELDNAME = "segment";

    /**
     * Fallback code page used whenever a message or configuration gives a blank one.
     */
    private final String trCpHint;
    /** Host to connect to */
    private final String host;

    /** Port to connect to */
    private final int port;

    /**
     * Decides whether both connection types use SSL, and which stores they use.
     */
    private final SslSettings sslSettings;

    /** The authentication manager used for accessing, for example, identity for RACF */
    private final AuthenticationManager authenticationManager;

    /** A map that stores the connections specific to a client ID (used when querying the IMS queue) */
    private final Map<String, Connection> type2ConnectionsByClientId = new HashMap<>();


    /**
     * Holds a Type-1 connection together with the adapter metadata used to choose between the two
     * execute forms.
     */
    private class Type1ConnectionInfo {
        public javax.resource.cci.Connection conn;
        public Map<String, String> properties;
        public ResourceAdapterMetaData raMD;
    }
    /** A map that stores the connections specific to a client ID (used when querying the IMS queue) */
    private final Map<String, Type1ConnectionInfo> type1ConnectionsByClientId = new HashMap<>();

    /**
     * One cached pool shared by every context; response delivery and receive polling run on its
     * threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(ThreadFactorys.newPrefixNamedThreadFactory("IMSTransport"));

    /**
     * Set by isAvailable to the last failure message, or null after a successful Type-2 connect.
     */
    private String availabilityError;
    private final String id;

    /**
     * Creates the IMS Connect transport context.
     *
     * @param host The host to target for IMS Connect connections
     * @param port Port on the host being targeted
     * @param authenticationManager The authentication manager
     * @param sslSettings The SSL settings for the connections
     * @param id The identifier used when registering SSL connections
     * @param cpHint The code page to use when a message does not specify one
     */
    public IMSConnectTransportContext(String host, int port, AuthenticationManager authenticationManager, SslSettings sslSettings, String id, String cpHint) {
        this.host = host;
        this.port = port;
        this.authenticationManager = authenticationManager;
        this.sslSettings = sslSettings;
        this.id = id;
        this.trCpHint = cpHint;
    }

    /**
     * Returns the IMS Connect connection that should be used to communicate for the given client ID.
     *
     * @param clientId The client ID; a blank client ID uses the shared connection
     *
     * @return The IMS Connect connection to communicate with
     *
     * @throws ImsConnectApiException
     */
    private Connection getType2ConnectionFor(String clientId) throws ImsConnectApiException {
        // Lookup and creation happen under one lock, so two callers with the same client ID never
        // both create a connection.
        synchronized (type2ConnectionsByClientId) {
            // Blank and null client IDs share one cached connection under the NO_CLIENT_ID key.
            if (StringUtils.isBlankOrNull(clientId)) {
                clientId = NO_CLIENT_ID;
            }

            if (!type2ConnectionsByClientId.containsKey(clientId)) {
                // Generate and store a new connection for this client ID
                createAndStoreType2ConnectionFor(clientId);
            }

            return type2ConnectionsByClientId.get(clientId);
        }
    }

    private Type1ConnectionInfo getType1ConnectionFor(String clientId, Map<String, String> properties) throws Exception {
        return getType1ConnectionFor(clientId, properties, false);
    }


    private Type1ConnectionInfo getType1ConnectionFor(String clientId, Map<String, String> properties, boolean isPassThrough) throws Exception {
        synchronized (type1ConnectionsByClientId) {
            if (StringUtils.isBlankOrNull(clientId)) {
                clientId = NO_CLIENT_ID;
            }

            // Properties only take effect when the connection is created; a later call with a
            // different datastore name or identity for the same client ID replaces the cached
            // connection.
            Type1ConnectionInfo cached = type1ConnectionsByClientId.get(clientId);
            if (cached != null && !sameType1Properties(cached.properties, properties)) {
                try {
                    if (cached.conn != null) {
                        cached.conn.close();
                    }
                } catch (ResourceException e) {
                    log.log(Level.WARNING, "Caught exception closing IMS connection", e);
                }
                type1ConnectionsByClientId.remove(clientId);
            }
            if (!type1ConnectionsByClientId.containsKey(clientId)) {
                // Generate and store a new connection for this client ID
                createAndStoreType1ConnectionFor(clientId, properties, isPassThrough);
            }

            return type1ConnectionsByClientId.get(clientId);
        }
    }

    private static boolean sameType1Properties(Map<String, String> a, Map<String, String> b) {
        for (String key : new String[] {"DestId", "RACFIdentityId"}) {
            String x = a.get(key);
            String y = b.get(key);
            if (!(StringUtils.isBlankOrNull(x) ? "" : x).equals(StringUtils.isBlankOrNull(y) ? "" : y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Create and store a Type-1 connection for the specified client ID.
     *
     * @param clientId
     *
     * @throws Exception
     */
    private void createAndStoreType1ConnectionFor(String clientId, Map<String, String> properties, boolean isPassThrough) throws Exception {
        IMSManagedConnectionFactoryWrapper mcf = new IMSManagedConnectionFactoryWrapper();

        String destId = properties.get("DestId");
        if (StringUtils.isBlankOrNull(destId)) {
            destId = NO_CLIENT_ID;
        } else {
            mcf.setDataStoreName(destId);
        }

        // Set connection factory properties
        mcf.setHostName(host);
        mcf.setPortNumber(port);

        if (!IMSConnectConstants.isClientIdAutoGenerated(clientId)) {
            mcf.setCM0Dedicated(true);
        }

        String racfIdentityId = properties.get("RACFIdentityId");
        String groupId = null;
        String userId = null;
        if (!StringUtils.isBlankOrNull(racfIdentityId)) {
            IdentityResource identity = authenticationManager.getIdentity(racfIdentityId);
            if (identity.getType() != IdentityType.RACF) {
                throw new GHException("The supplied identity is not RACF: " + identity.getType());
            }

            RACFSettings racf = identity.getRACFSettings();
            groupId = racf.getGroupName();
            userId = racf.getUsername();
            mcf.setUserName(userId);
            mcf.setPassword(racf.getPassword());
            mcf.setGroupName(groupId);
        }

        if (groupId != null) {
            mcf.setGroupName(groupId);
        }
        if (userId != null) {
            mcf.setUserName(userId);
        }

        // With SSL, the store names are set to placeholders first, and any store that cannot be
        // set then keeps that placeholder; the failure is only logged.
        mcf.setSSLEnabled(sslSettings.isUseSsl());
        if (sslSettings.isUseSsl()) {

            mcf.setSSLEncryptionType("strong");

            // Registers the host, port and settings under this transport's id before any SSL
            // connection is made.
            SSLRegistry.INSTANCE.registerConnection(host, port, sslSettings, id);

            mcf.setSSLTrustStoreName("No Trust Store");
            mcf.setSSLKeyStoreName("No Key Store");

            String trustStoreId = sslSettings.getClientTrustStoreId();
            if (trustStoreId != null) {
                IdentityStoreResource trustStore = authenticationManager.getIdentityStore(trustStoreId);

                String trustStoreName = trustStore.getName();
                File trustStoreFile = new File(trustStoreName);
                try {
                    mcf.setSSLTrustStoreName(trustStoreFile.getAbsolutePath());
                    mcf.setSSLTrustStorePassword(trustStore.getPassword());
                } catch (ResourceException e) {
                    log.log(Level.WARNING, "Caught exception setting trust store", e);
                }
            } else {
                // With no configured trust store, the built-in key store is used as the trust
                // store as well.
                File trustStoreFile = new File(AuthenticationManager.getInbuiltKeyStorePath());
                try {
                    mcf.setSSLTrustStoreName(trustStoreFile.getAbsolutePath());
                    mcf.setSSLTrustStorePassword(AuthenticationManager.getInbuiltKeyStorePassword());
                } catch (ResourceException e) {
                    log.log(Level.WARNING, "Caught exception setting trust store", e);
                }
            }

            String keyStoreId = sslSettings.getClientIdentityStoreId();
            if (keyStoreId != null) {
                IdentityStoreResource keyStore = authenticationManager.getIdentityStore(keyStoreId);

                String keyStoreName = keyStore.getName();
                File keyStoreFile = new File(keyStoreName);
                try {
                    mcf.setSSLKeyStoreName(keyStoreFile.getAbsolutePath());
                    mcf.setSSLKeyStorePassword(keyStore.getPassword());
                } catch (ResourceException e) {
                    log.log(Level.WARNING, "Caught exception setting key store", e);
                }
            } else {
                File keyStoreFile = new File(AuthenticationManager.getInbuiltKeyStorePath());
                try {
                    mcf.setSSLKeyStoreName(keyStoreFile.getAbsolutePath());
                    mcf.setSSLKeyStorePassword(AuthenticationManager.getInbuiltKeyStorePassword());
                } catch (ResourceException e) {
                    log.log(Level.WARNING, "Caught exception setting trust store", e);
                }
            }

        }

        ConnectionFactory cf = (ConnectionFactory)mcf.createConnectionFactory();

        IMSConnectionSpec connSpec = new IMSConnectionSpec();
        if (groupId != null) {
            connSpec.setGroupName(groupId);
        }
        if (userId != null) {
            connSpec.setUserName(userId);
        }

        if (!IMSConnectConstants.isClientIdAutoGenerated(clientId)) {
            connSpec.setClientID(clientId);
        }

        Type1ConnectionInfo connInfo = new Type1ConnectionInfo();
        connInfo.conn = cf.getConnection(connSpec);
        connInfo.raMD = cf.getMetaData();
        connInfo.properties = properties;

        type1ConnectionsByClientId.put(clientId, connInfo);
    }

    /**
     * Create and store a Type-2 connection for the specified client ID.
     *
     * @param clientId
     *
     * @throws ImsConnectApiException
     */
    private void createAndStoreType2ConnectionFor(String clientId) throws ImsConnectApiException {
        // Create factory
        com.ibm.ims.connect.ConnectionFactory connectionFactory = new com.ibm.ims.connect.ConnectionFactory();

        // Set connection factory properties
        connectionFactory.setHostName(host);
        connectionFactory.setPortNumber(port);
        // Socket type 16 combined with the cache keyed by client ID gives each client ID its own
        // persistent socket.
        connectionFactory.setSocketType((byte) 16);
        connectionFactory.setClientId(clientId);

        connectionFactory.setUseSslConnection(sslSettings.isUseSsl());
        if(sslSettings.isUseSsl()){

            SSLRegistry.INSTANCE.registerConnection(host, port, sslSettings, id);

            connectionFactory.setSslTruststoreName("No Trust Store");
            connectionFactory.setSslKeystoreName("No Key Store");
            // Encryption type 2 is the numeric setting used here alongside the "strong" type given
            // to Type-1 connections.
            connectionFactory.setSslEncryptionType((byte) 2);

            String trustStoreId = sslSettings.getClientTrustStoreId();
            String keyStoreId = sslSettings.getClientIdentityStoreId();
            if (trustStoreId != null) {
                IdentityStoreResource trustStore = authenticationManager.getIdentityStore(trustStoreId);

                String trustStoreName = trustStore.getName();
                File trustStoreFile = new File(trustStoreName);
                try {
                    URL trustStoreURL = trustStoreFile.toURI().toURL();
                    connectionFactory.setSslTruststoreUrl(trustStoreURL);
                    connectionFactory.setSslTruststorePassword(trustStore.getPassword());
                } catch (MalformedURLException e) {
                    log.log(Level.WARNING, "Caught exception setting trust store", e);
                }
            } else {
                File trustStoreFile = new File(AuthenticationManager.getInbuiltKeyStorePath());
                try {
                    URL trustStoreURL = trustStoreFile.toURI().toURL();
                    connectionFactory.setSslTruststoreUrl(trustStoreURL);
                    connectionFactory.setSslTruststorePassword(AuthenticationManager.getInbuiltKeyStorePassword());
                } catch (MalformedURLException e) {
                    log.log(Level.WARNING, "Caught exception setting trust store", e);
                }
            }



            if (keyStoreId != null) {
                IdentityStoreResource keyStore = authenticationManager.getIdentityStore(keyStoreId);

                String keyStoreName = keyStore.getName();
                File keyStoreFile = new File(keyStoreName);
                try {
                    URL keyStoreURL = keyStoreFile.toURI().toURL();
                    connectionFactory.setSslKeystoreUrl(keyStoreURL);
                    connectionFactory.setSslKeystorePassword(keyStore.getPassword());
                } catch (MalformedURLException e) {
                    log.log(Level.WARNING, "Caught exception setting key store", e);
                }
            } else {
                File keyStoreFile = new File(AuthenticationManager.getInbuiltKeyStorePath());
                try {
                    URL keyStoreURL = keyStoreFile.toURI().toURL();
                    connectionFactory.setSslKeystoreUrl(keyStoreURL);
                    connectionFactory.setSslKeystorePassword(AuthenticationManager.getInbuiltKeyStorePassword());
                } catch (MalformedURLException e) {
                    log.log(Level.WARNING, "Caught exception setting trust store", e);
                }
            }

        }

        // Create the connection
        Connection connection = connectionFactory.getConnection();
        type2ConnectionsByClientId.put(clientId, connection);
    }

    /**
     * No-op; there is no per-test state to reset for IMS Connect.
     */
    @Override
    public void prepare() throws GHException {
        // default no-op
    }

    /**
     * No-op cancel.
     */
    @Override
    public void cancelOpen() {
        // default no-op
    }

    /**
     * Close the transport context, closing all open IMS Connect connections for different client IDs (including the
     * blank client ID).
     */
    @Override
    public void close() throws GHException {
        synchronized (type2ConnectionsByClientId) {
            for (Connection connection : type2ConnectionsByClientId.values()) {
                try {
                    connection.disconnect();
                } catch (ImsConnectApiException e) {
                    log.log(Level.WARNING, "Caught exception closing IMS connection", e);
                }
            }

            type2ConnectionsByClientId.clear();
        }

        synchronized (type1ConnectionsByClientId) {
            for (Type1ConnectionInfo connInfo : type1ConnectionsByClientId.values()) {
                try {
                    if (connInfo != null) {
                        // Entries are closed one by one and a failure is only logged, so the rest
                        // are still closed and both maps are always cleared.
                        connInfo.conn.close();
                    }
                } catch (ResourceException e) {
                    log.log(Level.WARNING, "Caught exception closing IMS connection", e);
                }
            }

            type1ConnectionsByClientId.clear();
        }
    }

    /**
     * No-op; the usage count is not used by this transport.
     */
    @Override
    public void addUsage(TransportContext.Usage usage) {
        // default no-op
    }

    /**
     * Send a request message over the transport and deliver the response to the listener asynchronously.  Type-1
     * messages are executed through the connector interaction; other messages use a Type-2 send/receive interaction.
     */
    @Override
    public boolean sendRequest(final A3Message a3Message, final TransportListener listener, final String transportId, boolean isPassThrough) throws GHException {
        // A blank CodePage falls back to trCpHint before dispatch; only the exact value "Type-1"
        // selects the connector path, and any other value, including null, goes to Type-2.
        String messageType = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "MessageType");
        String codePage = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "CodePage");
        if(StringUtils.isBlankOrNull(codePage)){
            codePage = trCpHint;
        }

        if("Type-1".equals(messageType)) {
            return sendRequestForType1Message(a3Message, codePage, listener, transportId, isPassThrough);
        } else {
            return sendRequestForType2Message(a3Message, codePage, listener, transportId, isPassThrough);
        }
    }

    private boolean sendRequestForType1Message(final A3Message a3Message, final String cpHint, final TransportListener listener, final String transportId, boolean isPassThrough) throws GHException {
        // Grab the fields that we need out of the message (minimizing duplicate field lookups)
        String datastoreName = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "DatastoreName");
        String clientId = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "ClientId");
        String racfIdentityId = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(),"RACFIdentityId");
        Map<String, String> properties = new HashMap<>();
        properties.put("DestId", datastoreName);
        properties.put("RACFIdentityId", racfIdentityId);
        try {
            Type1ConnectionInfo connInfo = getType1ConnectionFor(clientId, properties, isPassThrough);
            final javax.resource.cci.Connection conn = connInfo.conn;
            if(conn != null){
                IMSInteractionSpec is = new IMSInteractionSpec();

                // Commit mode 0 is set only for explicit client IDs, which matches the dedicated
                // connections those IDs receive.
                if (!IMSConnectConstants.isClientIdAutoGenerated(clientId)) {
                    is.setCommitMode(0);
                }

                // Type-1 sends wait for IMS_CONNECT_TIMEOUT (60 s), whereas Type-1 receives use
                // IMS_CONNECT_TYPE1_EXECUTION_TIMEOUT.
                is.setExecutionTimeout(IMS_CONNECT_TIMEOUT);
                is.setTransExpiration(true);

                final Interaction interaction = conn.createInteraction();

                final IMSRecord inputRecord = new IMSRecord();
                populateType1InputMessageFromA3Message(inputRecord, a3Message);
                try {
                    boolean executeInOut = true;
                    javax.resource.cci.Record outputRecord = new IMSRecord();
                    // When no metadata is present, execution with both input and output records is
                    // assumed.
                    if (connInfo.raMD != null) {
                        executeInOut = connInfo.raMD.supportsExecuteWithInputAndOutputRecord();
                    }
                    if (executeInOut) {
                        interaction.execute(is, inputRecord, outputRecord);
                    } else {
                        outputRecord = interaction.execute(is, inputRecord);
                    }

                    // The response is read from the managed connection's output data, not from
                    // outputRecord; the listener is given it on another thread.
                    IMSConnectionWrapper connWrapper = new IMSConnectionWrapper((IMSConnection)conn);
                    final IMSTCPIPManagedConnectionWrapper managedConnWrapper =
                            (IMSTCPIPManagedConnectionWrapper)connWrapper.getManagedConnection();

                    A3Message response;
                    try {
                        // Any failure while building the response is turned into an error
                        // message, so the listener always receives a message.
                        response = IMSConnectMessageUtils.createA3MessageToClient(managedConnWrapper.getOutputData(), cpHint, null);
                    } catch (Exception e) {

                        response = createA3MessageFromException(e);
                    }
                    final A3Message finalResponse = response;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMessage(new TransportEvent(this, finalResponse, transportId));
                    }});
                } finally {
                    interaction.close();
                }
            }
        } catch (Exception e) {
            // A null connection skips sending entirely, but the method still returns true.
            throw new GHException(e);
        }

        return true;
    }

    private boolean sendRequestForType2Message(final A3Message a3Message, final String cpHint, final TransportListener listener, final String transportId, boolean isPassThrough) throws GHException {
        try {
            final TmInteraction tmInteraction = createInteraction(a3Message, "SENDRECV", isPassThrough);

            InputMessage inputMsg = tmInteraction.getInputMessage();

            populateType2InputMessageFromA3Message(inputMsg, a3Message, !tmInteraction.isInputMessageDataSegmentsIncludeLlzzAndTrancode());

            tmInteraction.execute();

            // The blocking execute has already finished, so this task only converts the output and
            // delivers it to the listener.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    A3Message response;
                    try {
                        response = createA3MessageFromType2OutputMessage(tmInteraction.getOutputMessage(), tmInteraction.getImsConnectCodepage());
                    } catch (Exception e) {

                        response = createA3MessageFromException(e);
                    }
                    listener.onMessage(new TransportEvent(this, response, transportId));
            }});

        } catch (Exception e) {
            throw new GHException(e);
        }

        return true;
    }


    private TmInteraction createInteraction(A3Message a3Message, String interactionType, boolean isPassThrough) throws Exception {
        // Grab the fields that we need out of the message (minimizing duplicate field lookups)
        String clientId = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "ClientId");
        TmInteraction tmInteraction;

        // Get Connection and create interaction
        Connection connection = getType2ConnectionFor(clientId);
        tmInteraction = (TmInteraction)connection.createInteraction();
        // SENDRECV and SENDONLY are the two descriptions passed in by the send and publish paths.
        tmInteraction.setInteractionTypeDescription(interactionType);
        // createInteraction always sets this to true, so callers that pass the negation of it into
        // populateType2InputMessageFromA3Message get isLegacy = false and LLZZ headers are added.
        tmInteraction.setInputMessageDataSegmentsIncludeLlzzAndTrancode(true);

        // Set timeouts and sync properties
        tmInteraction.setImsConnectTimeout(IMS_CONNECT_TIMEOUT);
        tmInteraction.setInteractionTimeout(INTERACTION_TIMEOUT);
        tmInteraction.setSyncLevel((byte)0); // TPSynchLevel.NONE

        // Set code page (if there is no code page specified, use the hinted code page from the transport)
        String codePage = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "CodePage");
        if(StringUtils.isBlankOrNull(codePage)){
            codePage = trCpHint;
        }
        // trCpHint must be non-null when the message has no code page, otherwise trim() throws.
        tmInteraction.setImsConnectCodepage(codePage.trim());

        // Set datastoreName (defaulting to the default IMS datastore name if none specified)
        String datastoreName = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "DatastoreName");
        if (StringUtils.isBlankOrNull(datastoreName)) {
            // Used only when the message supplies no datastore name.
            datastoreName = "MYDSTRNM"; // Default destination ID
        }

        tmInteraction.setImsDatastoreName(datastoreName.trim());

        // Set commit mode
        byte commitMode;
        String commitModeString = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "CommitMode");
        // A missing commit mode, or "SEND_THEN_COMMIT", selects 0x20; any other value, including
        // an unrecognised string, selects 0x40.
        if (commitModeString == null || commitModeString.equals("SEND_THEN_COMMIT")) {
            commitMode = 0x20;
        } else {
            commitMode = 0x40;
        }
        tmInteraction.setCommitMode(commitMode);

        String tranCode = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "TranCode");

        if (StringUtils.isBlankOrNull(tranCode)) {
            // Default trancode when none is supplied
            tranCode = "TRANCODE";
        } else {
            // Add padding (left align within the 10 characters set aside for the IMS Connect trancode)
            tranCode = (tranCode+"          ").substring(0,10);
        }
        tmInteraction.setTrancode(tranCode);

        String irmId = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "IRMId");
        if (irmId != null) {
            tmInteraction.setImsConnectUserMessageExitIdentifier(irmId);
        }

        // In pass-through mode the RACF credentials come straight from the message header, and any
        // RACFIdentityId is ignored.
        if (isPassThrough) {
            tmInteraction.setRacfUserId(IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "RACFUserId"));
            tmInteraction.setRacfPassword(IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "RACFPassword"));
            tmInteraction.setRacfGroupName(IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "RACFGroupName"));
            tmInteraction.setRacfApplName(IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "RACFApplname"));
        }
        else {
            // Get identity data
            String racfIdentityId = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(),"RACFIdentityId");
            if (!StringUtils.isBlankOrNull(racfIdentityId)) {
                IdentityResource identity = authenticationManager.getIdentity(racfIdentityId);
                if (identity.getType() != IdentityType.RACF) {
                    throw new GHException("The supplied identity is not RACF: " + identity.getType());
                }

                RACFSettings racf = identity.getRACFSettings();
                tmInteraction.setRacfUserId(racf.getUsername());
                tmInteraction.setRacfPassword(racf.getPassword());
                tmInteraction.setRacfGroupName(racf.getGroupName());
                tmInteraction.setRacfApplName(racf.getApplName());
            } else {
                // Default the RACF fields to empty strings rather than null
                tmInteraction.setRacfUserId("");
                tmInteraction.setRacfPassword("");
                tmInteraction.setRacfGroupName("");
                tmInteraction.setRacfApplName("");
            }
        }

        return tmInteraction;
    }

    @Override
    public boolean publish(A3Message a3Message, boolean isPassThrough) throws GHException {
        String messageType = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "MessageType");
        if("Type-1".equals(messageType)) {
            return publishForType1Message(a3Message, isPassThrough);
        } else {
            return publishForType2Message(a3Message, isPassThrough);
        }
   }

    private boolean publishForType1Message(A3Message a3Message, boolean isPassThrough) throws GHException {
        // Grab the fields that we need out of the message (minimizing duplicate field lookups)
        String datastoreName = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "DatastoreName");
        String clientId = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(), "ClientId");
        String racfIdentityId = IMSConnectConstants.getStringFieldValue(a3Message.getHeader(),"RACFIdentityId");
        Map<String, String> properties = new HashMap<>();
        properties.put("DestId", datastoreName);
        properties.put("RACFIdentityId", racfIdentityId);
        try {
            Type1ConnectionInfo connInfo = getType1ConnectionFor(clientId, properties, isPassThrough);
            final javax.resource.cci.Connection conn = connInfo.conn;
            if(conn != null){
                {
                    IMSInteractionSpec is = new IMSInteractionSpec();

                    if (!IMSConnectConstants.isClientIdAutoGenerated(clientId)) {
                        is.setCommitMode(0);
                    }

                    // Verb 0 is used for publish, in contrast to the receive verb 4.
                    is.setInteractionVerb(0);

                    final Interaction interaction = conn.createInteraction();

                    try {
                        boolean executeInOut = true;
                        if (connInfo.raMD != null) {
                            executeInOut = connInfo.raMD.supportsExecuteWithInputAndOutputRecord();
                        }

                        IMSRecord inputRecord = new IMSRecord();
                        populateType1InputMessageFromA3Message(inputRecord, a3Message);
                        IMSRecord outputRecord = new IMSRecord();
                        if (executeInOut) {
                            interaction.execute(is, inputRecord, outputRecord);
                        } else {
                            interaction.execute(is, inputRecord);
                        }
                    } catch (Exception e) {
                        // A failed Type-1 publish is rethrown, so the caller does not get true.
                        throw new GHException(e);
                    } finally {
                        interaction.close();
                    }
                }
            }
        } catch (Exception e) {
            throw new GHException(e);
        }

        return true;
    }

    private boolean publishForType2Message(A3Message a3Message, boolean isPassThrough) throws GHException {
        try {
            TmInteraction tmInteraction = createInteraction(a3Message, "SENDONLY", isPassThrough);

            InputMessage inputMsg = tmInteraction.getInputMessage();

            populateType2InputMessageFromA3Message(inputMsg, a3Message, !tmInteraction.isInputMessageDataSegmentsIncludeLlzzAndTrancode());

            tmInteraction.execute();

        } catch (Exception e) {
            // As with the Type-1 publish, Type-2 publish failures are rethrown as exceptions.
            String message = MessageFormat.format("Caught exception with message: {0}", e.getLocalizedMessage());
            throw new GHException(message, e);
        }

        return true;
    }


    private static A3Message createA3MessageFromType2OutputMessage(OutputMessage outputMessage, String codePage) {
        DefaultMessage header = new DefaultMessage();
        DefaultMessage body = new DefaultMessage();

        header.add(new MessageField("ReturnCode", outputMessage.getImsConnectReturnCode()));
        header.add(new MessageField("ReasonCode", outputMessage.getImsConnectReasonCode()));
        header.add(new MessageField("RACF Return Code", outputMessage.getRacfReturnCode()));
        header.add(new MessageField("OTMA Reason Code", outputMessage.getOtmaReasonCode()));
        header.add(new MessageField("CodePage", codePage));
        header.add(new MessageField("MessageType", "Type-2"));
        
        // Data segments are only read when both the return code and the reason code are zero; any
        // other pair produces a "*REQSTS*" response carrying an error text instead of segments.
        if(outputMessage.getImsConnectReturnCode() == 0 && outputMessage.getImsConnectReasonCode() == 0){
            
            header.add(new MessageField("ResponseType", "*CSMOKY*"));
            
            byte[][] segmentArray = outputMessage.getDataAsArrayOfByteArrays();
            // Every data segment of the reply becomes a "segment" field.
            for(int i = 0; i < segmentArray.length; i++) {
                // Take a copy
                byte data[] = new byte[segmentArray[i].length];
                System.arraycopy(segmentArray[i], 0, data, 0, segmentArray[i].length);
                body.add(new MessageField(MESSAGE_SEGMENT_FIELDNAME, data));
            }
        }
        else {
            header.add(new MessageField("ResponseType", "*REQSTS*"));
            
            String message = MessageFormat.format("IMS Connect returned return code {0} and reason code {1}", outputMessage.getImsConnectReturnCode(), outputMessage.getImsConnectReasonCode());
            body.add(new MessageField("error", message));
                    
        }

        A3Message a3Message = new A3Message(header, body);
        a3Message.setName("Data");
        return a3Message;
    }

    private static A3Message createA3MessageFromException(Exception e) {
        DefaultMessage header = new DefaultMessage();
        DefaultMessage body = new DefaultMessage();

        // Return, reason and RACF codes are copied into the header only when the exception type
        // exposes them or the EIS message text contains them.
        if (e instanceof ImsConnectExecutionException) {
            ImsConnectExecutionException ice = (ImsConnectExecutionException)e;

            header.add(new MessageField("ReturnCode", ice.getReturnCode()));
            header.add(new MessageField("ReasonCode", ice.getReasonCode()));
            header.add(new MessageField("RACF Return Code", ice.getracfReturnCode()));
            
            String message = MessageFormat.format("IMS Connect returned exception: {0}", ice.getErrorMessage());
            body.add(new MessageField("exception", message));
            
        } else if (e instanceof EISSystemException) {
            String msgException = e.getMessage();
            if (msgException != null) {
                // Looks for text such as RETCODE=[8] inside the EIS message and takes the part
                // between the brackets.
                String retCode = getCodeFromMsg("RETCODE=\\[[^\\]]*\\]", msgException, '[', ']'); 
                if (retCode != null) {
                    header.add(new MessageField("ReturnCode", retCode));
                }
                String reasonCode = getCodeFromMsg("REASONCODE=\\[[^\\]]*\\]", msgException, '[', ']');
                if (reasonCode != null) {
                    header.add(new MessageField("ReasonCode", reasonCode));
                }
                String racfCode = getCodeFromMsg("RACFRETURNCODE=\\[[^\\]]*\\]", msgException, '[', ']');
                if (racfCode != null) {
                    header.add(new MessageField("RACF Return Code", racfCode));
                }
            }

            String message = MessageFormat.format("IMS Connect returned exception: {0}", e.getLocalizedMessage());
            body.add(new MessageField("exception", message));
            
        } else {
            String message = MessageFormat.format("IMS Connect returned exception: {0}", e.getLocalizedMessage());
            body.add(new MessageField("exception", message));
        }

        A3Message a3Message = new A3Message(header, body);
        a3Message.setName("Data");
        return a3Message;
    }

    private void populateType1InputMessageFromA3Message(IMSRecord inputRecord, A3Message message) throws GHException {
        Message body = message.getBody();

        int segmentInstanceCount = body.getInstanceCount(MESSAGE_SEGMENT_FIELDNAME);

        byte[][] inputByteArray = new byte[segmentInstanceCount][];

        byte[] emptyData = new byte[0];

        String codePage = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CodePage");
        if(StringUtils.isBlankOrNull(codePage)){
            codePage = trCpHint;
        }

        for(int segmentInstance = 0; segmentInstance < segmentInstanceCount; segmentInstance++) {
            MessageField dataField = body.getChild(MESSAGE_SEGMENT_FIELDNAME, segmentInstance);
            // Only byte-array segments are accepted for Type-1; any other type fails the whole
            // message, unlike the Type-2 path, which turns such segments into empty ones.
            if(dataField.getType() != NativeTypes.BYTE_ARRAY.getType()) {
                throw new GHException("Invalid segment type, only ByteArray is supported.");
            }

            // Prepend the LLZZ segment header to each segment
            Object valueObject = dataField.getValue();
            if(valueObject != null) {
                byte[] value = (byte[])valueObject;

                // Create space to copy the content, prepending the LLZZ bytes representing the segment length
                int segmentLength = 4 + value.length; // 4 bytes for the LLZZ segment header
                byte[] valueCopy = new byte[segmentLength];

                // Prepend the segment LLZZ length parameters
                addLLZZBytesToSegmentData(segmentLength, valueCopy, 0);

                // Copy the content into the segment copy, 4 bytes into the copy to allow for the segment header
                System.arraycopy(value, 0, valueCopy, 4, value.length);
                inputByteArray[segmentInstance] = valueCopy;

            } else {
                // A null segment value still produces a 4-byte LLZZ header whose LL is 4 and whose
                // ZZ is 0, so the segment count is preserved.
                byte[] nullSegment = new byte[4];
                nullSegment[1] = (byte)4; // Always 4, as it's the length of the segment header
                inputByteArray[segmentInstance] = nullSegment;
            }

        }

        // Just concatenate together
        int dataByteLen = 0;
        for(byte[] segmentArr : inputByteArray) {
            dataByteLen += segmentArr.length;
        }

        byte[] fullDataArr = new byte[dataByteLen];
        int pos = 0;

        for(byte[] segmentArr : inputByteArray) {
            System.arraycopy(segmentArr, 0, fullDataArr, pos, segmentArr.length);
            pos += segmentArr.length;
        }
        
        try {
            inputRecord.read(new ByteArrayInputStream(fullDataArr));
        } catch (IOException e) {
            throw new GHException(e);
        }

    }


    private static void populateType2InputMessageFromA3Message(InputMessage inputMsg, A3Message message, boolean isLegacy) throws GHException {
        Message body = message.getBody();

        int segmentInstanceCount = body.getInstanceCount(MESSAGE_SEGMENT_FIELDNAME);
        if(segmentInstanceCount > 0) {
            byte[][] inputByteArray = new byte[segmentInstanceCount][];

            for(int segmentInstance = 0; segmentInstance < segmentInstanceCount; segmentInstance++) {
                MessageField dataField = body.getChild(MESSAGE_SEGMENT_FIELDNAME, segmentInstance);
                Object valueObject = dataField.getValue();

                // Segments that are not byte arrays, or are null, become empty segments
                if(dataField.getType() == NativeTypes.BYTE_ARRAY.getType() && valueObject != null) {

                    // Create space to copy the content (accommodating the LLZZ segment header data if not legacy)
                    int offset = isLegacy ? 0 : 4;
                    byte[] value = (byte[])valueObject;
                    byte[] valueCopy = new byte[value.length + offset];

                    if (!isLegacy ) {
                        // Prepend the segment LLZZ length parameters
                        addLLZZBytesToSegmentData(valueCopy.length, valueCopy, 0);
                    }
                    // Copy the content into the segment copy, after the segment header if there is one
                    System.arraycopy(value, 0, valueCopy, offset, value.length);
                    inputByteArray[segmentInstance] = valueCopy;

                } else {
                    // Non-byte-array or null segments become zero-length segments rather than
                    // failing the message.
                    inputByteArray[segmentInstance] = new byte[0];
                }
            }

            try {
                // A message whose only segment is empty is sent as a plain empty array, the same
                // form used when there are no segments at all.
                if(inputByteArray.length == 1 && inputByteArray[0].length == 0) {
                    // A single empty segment is passed as an empty one-dimensional array
                    inputMsg.setInputMessageData(new byte[0]);
                    
                } else {
                    inputMsg.setInputMessageData(inputByteArray);
                }
                
            } catch (ImsConnectApiException e) {
                throw new GHException(e);
            }
        } else {
            try {
                inputMsg.setInputMessageData(new byte[0]);
            } catch (ImsConnectApiException e) {
                throw new GHException(e);
            }
        }
    }


    private static void addLLZZBytesToSegmentData(int length, byte[] data, int position) {

        // Set LL bytes
        byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)length);
        System.arraycopy(segmentLen, 0, data, position, 2);

        // Set ZZ bytes - reserved (0)
        byte[] zz = IMSNumConverter.parseShortToByteArray((short)0);
        System.arraycopy(zz, 0, data, position + 2, 2);
    }


    /**
     * Receive a message from the transport (e.g. instigated by a Respond action (for Type-1 messages) or by using
     * a RESUMETPIPE interaction (for Type-2 messages).
     */
    @Override
    public A3Message receive(Config configuration, Wait waitMax) throws GHException, InterruptedException {
        String messageType = configuration.getString("MessageType");
        if("Type-1".equals(messageType)) {
            return receiveForType1Message(configuration, waitMax);
        } else {
            return receiveForType2Message(configuration, waitMax);
        }
    }

    private A3Message receiveForType1Message(Config configuration, Wait waitMax) throws GHException, InterruptedException {
        final AtomicBoolean shouldContinueToReceive = new AtomicBoolean(true);

        // Grab the fields that we need out of the message (minimizing duplicate field lookups)
        String datastoreName = configuration.getString("DatastoreName");
        String clientId = configuration.getString("ClientId");
        String racfIdentityId = configuration.getString("RACFIdentityId");
        Map<String, String> properties = new HashMap<>();
        properties.put("DestId", datastoreName);
        properties.put("RACFIdentityId", racfIdentityId);
        String codePage = StringUtils.isBlankOrNull(configuration.getString("CodePage"))? trCpHint: configuration.getString("CodePage");
        try {
            Type1ConnectionInfo connInfo = getType1ConnectionFor(clientId, properties);
            final javax.resource.cci.Connection conn = connInfo.conn;
            if(conn == null){
                return null;
            }
            IMSInteractionSpec is = new IMSInteractionSpec();

            if (!IMSConnectConstants.isClientIdAutoGenerated(clientId)) {
                is.setCommitMode(0);
            }

            is.setInteractionVerb(4);
            // Uses -1 for the execution timeout on this receive, so how long to wait is decided by
            // the latch wait below rather than by a fixed number of milliseconds.
            is.setExecutionTimeout(IMS_CONNECT_TYPE1_EXECUTION_TIMEOUT);

            final Interaction interaction = conn.createInteraction();

            final AtomicReference<A3Message> a3MessageReference = new AtomicReference<>();
            final AtomicReference<Exception> exceptionReference = new AtomicReference<>();
            final CountDownLatch latch = new CountDownLatch(1);

            // Run the receive interaction in the background until a message arrives or receiving is cancelled
            Runnable interactionThread = new Runnable() {
                @Override
                public void run() {
                    while (shouldContinueToReceive.get()) {
                        // Try to execute the interaction and get the result
                        try {
                            boolean executeInOut = true;
                            if (connInfo.raMD != null) {
                                executeInOut = connInfo.raMD.supportsExecuteWithInputAndOutputRecord();
                            }

                            IMSRecord outputRecord = new IMSRecord();
                            if (executeInOut) {
                                // Input records are always empty because RECEIVE only retrieves
                                // output.
                                interaction.execute(is, new IMSRecord(), outputRecord);
                            } else {
                                interaction.execute(is, new IMSRecord());
                            }
                            
                            IMSConnectionWrapper connWrapper = new IMSConnectionWrapper((IMSConnection)conn);
                            IMSTCPIPManagedConnectionWrapper managedConnWrapper =
                                    (IMSTCPIPManagedConnectionWrapper)connWrapper.getManagedConnection();

                            // Extract the data received from IMS Connect through the managed connection wrapper
                            A3Message a3Message = IMSConnectMessageUtils.createA3MessageToClient(managedConnWrapper.getOutputData(), codePage, null);

                            a3MessageReference.set(a3Message);

                            latch.countDown();
                            break;
                        } catch (Exception e) {
                            // ICO0080E means no message was available in the time allowed, so keep trying
                            if (e instanceof EISSystemException) {
                                EISSystemException eisSystemException = (EISSystemException)e;
                                if ("ICO0080E".equals(eisSystemException.getErrorCode())) {
                                    continue;
                                }
                            }
                            exceptionReference.set(e);

                            latch.countDown();
                            break;
                        }
                    }
                    // Closed once the loop ends, so each retry above runs on the open interaction.
                    try {
                        interaction.close();
                    } catch (ResourceException e) {
                        exceptionReference.set(e);

                        latch.countDown();
                    }
                }
            };

            executor.execute(interactionThread);

            // Wait for one of the background worker-managed threads to release the lock for us
            boolean countedDown = false;
            if (waitMax.isForever()) {
                latch.await();
                countedDown = true;
            } else {
                // Waits for no more than the remaining wait time; false means the latch was not
                // released, which is reported as null and not as an error.
                countedDown = latch.await(waitMax.remaining(), TimeUnit.MILLISECONDS);
            }

            // Notify all threads that are still running to clean up
            shouldContinueToReceive.set(false);

            // If we timed out, return null
            if (!countedDown) {
                return null;
            }

            // Bomb if we got an exception
            if (exceptionReference.get() != null) {
                throw new GHException(exceptionReference.get());
            } else {
                return a3MessageReference.get();
            }
        } catch (Exception e) {
            shouldContinueToReceive.set(false);
            throw new GHException(e);
        }
    }

    private A3Message receiveForType2Message(Config configuration, Wait waitMax) throws GHException, InterruptedException {
        final AtomicBoolean shouldContinueToReceive = new AtomicBoolean(true);

        try {
            // Grab the fields that we need out of the message (minimizing duplicate field lookups)
            String datastoreName = configuration.getString("DatastoreName");
            String clientId = configuration.getString("ClientId");
            String codePage = configuration.getString("CodePage");
            String racfIdentityId = configuration.getString("RACFIdentityId");

            // Get a new connection for the client ID
            Connection connection = getType2ConnectionFor(clientId);

            String interactionType = "RESUMETPIPE";
            // RESUMETPIPE receives use a commit mode of 0x40 regardless of the CommitMode header
            // that send operations use.
            byte commitMode = 0x40;
            byte syncLevel = 0; // 0 = NONE

            // Create the interaction
            final TmInteraction tmInteraction = (TmInteraction)connection.createInteraction();

            // The alternate client ID below is the configured client ID, so queued output for that
            // client is what this receive retrieves.
            tmInteraction.setAckNakProvider((byte)0);

            if (StringUtils.isBlankOrNull(datastoreName)) {
                datastoreName = "MYDSTRNM"; // Default destination ID
            }
            tmInteraction.setImsDatastoreName(datastoreName);
            tmInteraction.setInputMessageDataSegmentsIncludeLlzzAndTrancode(false);

            // Set timeouts and sync properties
            tmInteraction.setImsConnectTimeout(IMS_CONNECT_TIMEOUT);
            tmInteraction.setInteractionTimeout(INTERACTION_TIMEOUT);

            tmInteraction.setInteractionTypeDescription(interactionType);
            tmInteraction.setCommitMode(commitMode);
            tmInteraction.setSyncLevel(syncLevel);
            // The configured code page is used here, falling back to trCpHint, but without the
            // trimming the send path applies.
            if (StringUtils.isBlankOrNull(codePage)) {
                codePage = trCpHint;
            }
            tmInteraction.setImsConnectCodepage(codePage);

            // These settings are fixed for every receive and do not depend on the configuration.
            tmInteraction.setResumeTpipeProcessing(16);
            tmInteraction.setResumeTpipeRetrievalType((byte)0);
            tmInteraction.setResumeTpipeAlternateClientId(clientId);

            if (!StringUtils.isBlankOrNull(racfIdentityId)) {
                IdentityResource identity = authenticationManager.getIdentity(racfIdentityId);
                if (identity.getType() != IdentityType.RACF) {
                    throw new GHException("The supplied identity is not RACF: " + identity.getType());
                }

                RACFSettings racf = identity.getRACFSettings();
                tmInteraction.setRacfUserId(racf.getUsername());
                tmInteraction.setRacfPassword(racf.getPassword());
                tmInteraction.setRacfGroupName(racf.getGroupName());
                tmInteraction.setRacfApplName(racf.getApplName());
            }

            final AtomicReference<A3Message> a3MessageReference = new AtomicReference<>();
            final AtomicReference<Exception> exceptionReference = new AtomicReference<>();

            // Released once the background interaction has a message or an exception
            final CountDownLatch latch = new CountDownLatch(1);

            Runnable interaction = new Runnable() {
                    @Override
                    public void run() {
                    while (shouldContinueToReceive.get()) {
                        // Try to execute the interaction and get the result
                        try {
                            tmInteraction.execute();

                            OutputMessage outputMessage = tmInteraction.getOutputMessage();
                            A3Message a3Message = createA3MessageFromType2OutputMessage(outputMessage, tmInteraction.getImsConnectCodepage());

                            a3MessageReference.set(a3Message);
                            latch.countDown();

                            break;
                        } catch (Exception e) {
                            // HWS0025E means no message was available yet, so keep polling
                            if (e instanceof ImsConnectCommunicationException) {
                                ImsConnectCommunicationException imsConnectCommunicationException = (ImsConnectCommunicationException)e;
                                if ("HWS0025E".equals(imsConnectCommunicationException.getErrorNumber())) {
                                    continue;
                                }
                            }
                            exceptionReference.set(e);
                            latch.countDown();
                            break;
                        }
                    }
                }
            };

            executor.execute(interaction);

            // Wait for one of the background worker-managed threads to release the lock for us
            boolean countedDown = false;
            if (waitMax.isForever()) {
                latch.await();
                countedDown = true;
            } else {
                countedDown = latch.await(waitMax.remaining(), TimeUnit.MILLISECONDS);
            }

            // Notify all threads that are still running to clean up
            shouldContinueToReceive.set(false);

            // If we timed out, return null
            if (!countedDown) {
                return null;
            }

            // Bomb if we got an exception
            if (exceptionReference.get() != null) {
                throw new GHException(exceptionReference.get());
            } else {
                return a3MessageReference.get();
            }
        } catch (ImsConnectApiException e) {
            shouldContinueToReceive.set(false);
            throw new GHException(e);
        } catch (InterruptedException e) {
            shouldContinueToReceive.set(false);
            throw e;
        }
    }

    private static String getCodeFromMsg(String pattern, String msg, char leftDel, char rightDel) {
        Pattern compiled = Pattern.compile(pattern);
        Matcher matcher = compiled.matcher(msg);
        if (matcher.find()) {
            String match = matcher.group();
            // Returns only the text between the first left and first right delimiter of the match;
            // for "RETCODE=[8]" this yields "8". The patterns used here always contain both
            // delimiters, so indexOf never returns -1.
            return match.substring(match.indexOf(leftDel) + 1, match.indexOf(rightDel));
        } else {
            return null;
        }
    }

    /**
     * Determines whether the IMS Connect transport could connect to IMS Connect using provided host/port. Returns true
     * if both the Type-2 and Type-1 connections succeeded, otherwise false. If an availability exception occurs then it
     * will captured in availabilityError and will be available via getAvailabilityError().
     *
     * @return true if the transport was able to connect to provided host/port. Otherwise false.
     *
     * @see getAvailabilityError()
     */
    public boolean isAvailable() {
        try {
            String clientId = "";

            // Try to ensure that both types of connections to IMS work
            {
                // Both checks use the blank client ID, so they build or reuse the shared cached
                // connections that sends with no client ID also use.
                Connection connection = getType2ConnectionFor(clientId);
                connection.connect();
                // The error is cleared only after the Type-2 connect succeeds; a later Type-1
                // failure overwrites it again in the catch block.
                availabilityError = null;
                connection.disconnect();
                connection = null;
            }

            {
                Map<String, String> properties = new HashMap<>();

                // Empty properties mean no datastore name and no RACF identity are set on this
                // Type-1 connection; it is then cached and reused for blank-client Type-1 traffic.
                Type1ConnectionInfo connInfo = getType1ConnectionFor(clientId, properties);
                IMSConnectionWrapper connWrapper = new IMSConnectionWrapper((IMSConnection)connInfo.conn);
                IMSTCPIPManagedConnectionWrapper managedConnWrapper =
                        (IMSTCPIPManagedConnectionWrapper)connWrapper.getManagedConnection();
                managedConnWrapper.connect();
                managedConnWrapper.disconnect();
                managedConnWrapper = null;
            }

            return true;

        } catch (Exception e) {
            availabilityError = e.getMessage();
        }

        return false;
    }

    /**
     * If an exception occurs when checking availability, this is the exception message. Otherwise null.
     *
     * @see isAvailable()
     */
    public String getAvailabilityError() {
        return availabilityError;
    }
}
