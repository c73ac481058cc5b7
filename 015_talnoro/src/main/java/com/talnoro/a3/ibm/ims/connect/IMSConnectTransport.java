/*
 * Connects to a backend as a client and also runs a local stub server. For outbound work,
 * createTransportContext builds IMSConnectTransportContext objects aimed at the configured host
 * and port, or at the proxy when one is set, and sendRequest, publish and receive delegate to
 * them. For inbound work, adding a request listener starts a TCPServer. Its accepted sockets flow
 * through the shared IMSConnectSocketQueue to a TCPQueueProcessor whose IMSConnectWorker instances
 * are handed the live listener map. Replies and pass-through find the worker that handled an
 * inbound message through the message's "iconWorker" property. Settings come from restoreState,
 * which the constructor calls first, and delete() stops the server and processor and drains the
 * queue and cache.
 */
package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractTransportContext;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.a3.ibm.ims.connect.server.IMSConnectSocketQueue;
import com.talnoro.a3.ibm.ims.connect.server.IMSConnectWorker;
import com.talnoro.a3.ibm.ims.connect.server.IMSTpipeStub;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ibm.ims.connect.msg.CommitMode;
import com.talnoro.ibm.ims.connect.msg.InteractionType;
import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.identity.RACFSettings;
import com.talnoro.licence.Product;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsUtils;
import com.talnoro.ssl.SslSettingsValidation;
import com.talnoro.tcpserver.TCPQueueProcessor;
import com.talnoro.tcpserver.TCPServer;
import com.talnoro.tcpserver.TCPSocketCache;
import com.talnoro.tcpserver.TCPSocketWrapper;
import com.talnoro.tcpserver.TCPWorker;
import com.talnoro.tcpserver.TCPWorkerFactory;
import com.talnoro.utils.EphemeralPortRange;
import com.talnoro.utils.Wait;
import com.talnoro.utils.Waits;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.net.TestConnectionDiagnosticTool;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.net.BindException;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocketFactory;

import org.apache.commons.lang.StringUtils;

/**
 * Implements Supervisor itself, so getSupervisor returns this object. Implements
 * TransportAuthenticationManager so the authentication manager can be injected after construction;
 * that manager is used both for SSL contexts and for temporary identities during pass-through.
 */
public final class IMSConnectTransport extends DefaultTransport implements TransportAuthenticationManager, Supervisor {

    private final static Logger logger = Logger.getLogger(IMSConnectTransport.class.getName());

    /**
     * Stays empty until restoreState runs; restoreState falls back to "localhost" when the "Host"
     * key is absent.
     */
    private String host = "";                       //$NON-NLS-1$
    /**
     * Code page handed to every context and worker this transport creates; restoreState
     * substitutes "CP037" when the configured value is blank or missing.
     */
    private String cpHint;
    private int port = 0;

    /**
     * When non-blank, messaging contexts connect to the proxy instead of host:port, but
     * testTransport still checks host:port first and endpoint details still report both.
     */
    private String proxyHost;
    private int proxyPort;

    /**
     * Milliseconds. Serves as the queue processor's socket timeout and as the longest wait for a
     * synchronous pass-through reply; the "SocketTimeout" key replaces it only when parsable.
     */
    private long serverSocketTimeout = 30000;

    private SslSettings sslSettings;

    private AuthenticationManager authenticationManager = null;
    private Config config = null;

    /** maps TransportListener objects to Filters */
    private final Map<TransportListener, Filter> listeners = new LinkedHashMap<TransportListener, Filter>();

    /**
     * Started lazily by ensureServerStarted. The constructor registers socketQueue as its listener
     * so accepted sockets are queued for the processor.
     */
    private final TCPServer server = new TCPServer();
    /**
     * Null until the first ensureServerStarted call; delete() resets it to null so a later start
     * builds a fresh processor.
     */
    private TCPQueueProcessor queueProcessor;
    private final IMSConnectSocketQueue socketQueue = new IMSConnectSocketQueue();
    /**
     * Wrappers override dispose to close the underlying socket, logging a close failure instead of
     * propagating it.
     */
    private final TCPSocketCache socketCache = new TCPSocketCache() {

        @Override
        protected TCPSocketWrapper createSocketWrapper(Socket socket, String id, long timeout) {
            return new TCPSocketWrapper(socket, id, timeout) {

                @Override
                public void dispose() {
                    try {
                        logger.log(Level.INFO, "Disposing of socket"); //$NON-NLS-1$
                        socket.close();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Error whilst closing socket");
                    }
                }
            };
        }
    };

    /**
     * restoreState runs before the queue is registered so every field holds configured values; a
     * null config leaves the field defaults because restoreState returns early.
     */
    public IMSConnectTransport(Config config) throws ConfigException {
        this.config = config;
        restoreState(config);

        server.addTCPServerListener(socketQueue);
    }

    /**
     * Keeps the returned Config so that ensureServerStarted later derives its SSL config from the
     * most recently saved state.
     */
    @Override
    public Config saveState(Config factory) {
        Config ret = super.saveState(factory);
        config = ret;
        return ret;
    }

    /*(non-Javadoc)
     * @see com.talnoro.a3.a3core.Transport#isAvailable()
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /*(non-Javadoc)
     * @see com.talnoro.a3.a3core.Transport#testTransport(java.lang.StringBuilder)
     */
    @Override
    public boolean testTransport(StringBuilder buffer) {
        // The direct host:port is checked first and the proxy only if that check passed, so true
        // means every configured endpoint answered. For example, with the host reachable but the
        // proxy set and unreachable, the proxy context's error is recorded and diagnostics run for
        // both endpoints.
        try{
            setAvailabilityError(null);
            IMSConnectTransportContext transportContextForTest = new IMSConnectTransportContext(IDNUtils.encodeHost(host),
                                                                                      port, authenticationManager,
                                                                                      sslSettings, getID(), cpHint);

            if (transportContextForTest.isAvailable()) {
                if (!StringUtils.isBlank(proxyHost)) {
                    transportContextForTest = new IMSConnectTransportContext(IDNUtils.encodeHost(proxyHost), proxyPort, authenticationManager,
                                                                             sslSettings, getID(), cpHint);
                    if (transportContextForTest.isAvailable()) {
                        return true;
                    }
                }
                else {
                    return true;
                }
            }
            setAvailabilityError(transportContextForTest.getAvailabilityError());
        } catch ( NoClassDefFoundError e ) {
            setAvailabilityError(GHMessages.IMSConnectTransport_LibraryManager);
        }catch ( Exception e ) {
            setAvailabilityError(e.getLocalizedMessage());
        }

        // Reached only on failure: the stored error text goes first, followed by network
        // diagnostics for host:port and, when a proxy is set, for the proxy as well.
        buffer.append(getAvailabilityError());
        TestConnectionDiagnosticTool.carryOutDiagnostics(getHost(), Integer.toString(getPort()), buffer);

        if (StringUtils.isNotBlank(proxyHost)) {
            buffer.append("\n\n").append(GHMessages.IMSConnectTransportConfigPane_portForwardingProxy);
            TestConnectionDiagnosticTool.carryOutDiagnostics(proxyHost, Integer.toString(proxyPort), buffer);
        }
        return false;
    }

    /*(non-Javadoc)
     * @see com.talnoro.a3.a3core.Transport#getDescription()
     */
    @Override
    public String getDescription() {
        return "(" + getType() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    public int getPort() {
        return port;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @return the code page
     */
    public String getCodePage() {
        return cpHint;
    }

    @Override
    public void restoreState(Config config) throws ConfigException {
        // With a null config nothing changes, including the stored config reference.
        if (config == null) {
            return;
        }
        this.config = config;

        host = config.getString("Host", "localhost");     //$NON-NLS-1$ //$NON-NLS-2$
        if (host != null) {
            host = host.trim();
        }

        // Port defaults to 9999, while the proxy port defaults to 0 and only matters when
        // ProxyHost is non-blank.
        port = config.getInt("Port", 9999);               //$NON-NLS-1$

        proxyHost = config.getString("ProxyHost");        //$NON-NLS-1$
        if (proxyHost != null) {
            proxyHost = proxyHost.trim();
        }

        proxyPort = config.getInt("ProxyPort", 0);        //$NON-NLS-1$

        // SSL settings are read from the same config; the legacy "TrustStore" and "KeyStore" keys
        // below then override the client store IDs, but only when non-blank.
        sslSettings = SslSettings.fromConfig(config);

        // This should be migration code
        // From trust store setter should use client identity store
        // From key store setter should use client trust store
        String oldTrustID = config.getString("TrustStore");
        if (StringUtils.isNotBlank(oldTrustID)) {
            sslSettings.setClientIdentityStoreId(oldTrustID);
        }
        String oldKeyID = config.getString("KeyStore");
        if (StringUtils.isNotBlank(oldKeyID)) {
            sslSettings.setClientTrustStoreId(oldKeyID);
        }

        cpHint = config.getString("CodePage");
        if (!StringUtils.isNotBlank(cpHint)) {
            cpHint = "CP037";
        }
        // Parsed through Double so decimal text is accepted and truncated, e.g. "1500.9" becomes
        // 1500. A missing key makes Double.valueOf throw, which is swallowed, as is unparsable
        // text, so the previous value (30000 initially) stays.
        try {
            serverSocketTimeout = Double.valueOf(config.getString("SocketTimeout")).longValue();
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void delete() {
        // Shuts down in order: server, then queue processor, then drains the socket queue and the
        // socket cache. The processor is nulled so ensureServerStarted recreates it on the next
        // listener.
        if (server.isRunning()) {
            logger.log(Level.INFO, "Resetting IMSConnect server"); //$NON-NLS-1$
            server.stop();

        }
        if (queueProcessor != null) {
            queueProcessor.stop();
        }
        queueProcessor = null;
        socketQueue.drain();
        socketCache.drain();
    }

    /**
     * This is always reliable so can use a basic queue
     */
    @Override
    public boolean hasQueueSemantics(TransportContext context, Config subscribeConfig) {
        // Only messaging contexts created by this transport report queue semantics; an acceptor
        // context (null) or a foreign context does not.
        return context instanceof IMSConnectTransportContext;
    }

    @Override
    public void addRequestMessageListener(final CallingContext context, final TransportListener listener, final Config config, final MessageFormatter formatter) throws GHException {
        // Listening for inbound requests is refused outright when the product was started from a
        // container.
        if (Product.getProduct().startedFromContainer()) {
            throw new UnsupportedOperationException(GHMessages.Containerd_transportNotSupported);
        }
        if (listener == null) {
            throw new GHException(GHMessages.IMSConnectTransportException_listenerParamError);
        }

        logger.log(Level.FINER, "Adding  {0}.", System.identityHashCode(listener)); //$NON-NLS-1$

        // The map is rebuilt under the lock: copy, add, sort by filter priority, then refill.
        // Because comparePriority returns 0 and Collections.sort is stable, insertion order is
        // kept. A listener added twice keeps its original position but gets the new Filter, since
        // LinkedHashMap.put on an existing key does not move it.
        synchronized (listeners) {
            Map<TransportListener, Filter> temp = new LinkedHashMap<TransportListener, Filter>(listeners);
            temp.put(listener, new Filter(config));

            // order according to the filters
            List<Map.Entry<TransportListener, Filter>> order = new ArrayList<Map.Entry<TransportListener, Filter>>();
            for (Map.Entry<TransportListener, Filter> entry : temp.entrySet()) {
                order.add(entry);
            }
            Collections.sort(order, new Comparator<Map.Entry<TransportListener, Filter>>() {
                @Override
                public int compare(Map.Entry<TransportListener, Filter> o1, Map.Entry<TransportListener, Filter> o2) {
                    return o1.getValue().comparePriority(o2.getValue());
                }
            });

            listeners.clear();
            for (Map.Entry<TransportListener, Filter> entry : order) {
                listeners.put(entry.getKey(), entry.getValue());
            }
        }
        // Called after the listener is in the map, outside the listeners lock, so workers created
        // by the processor see it.
        ensureServerStarted();
    }


    @Override
    public void removeRequestMessageListener(final CallingContext context, final TransportListener listener) throws GHException {
        logger.log(Level.FINER, "Removing {0}.", System.identityHashCode(listener)); //$NON-NLS-1$

        // Removal takes the same listeners lock that addRequestMessageListener holds. The
        // server and queue processor keep running even when the last listener is removed; only
        // delete() stops them.
        synchronized (listeners) {
            // Removing an unknown listener only logs a warning.
            if (listeners.remove(listener) == null) {
                logger.log(Level.WARNING, "No listener found."); //$NON-NLS-1$
            }
        }
    }

    @Override
    public A3Message receive(CallingContext context, Config config, MessageFormatter formatter, Wait waitMax) throws GHException, InterruptedException {
        // Works only with contexts built by createTransportContext in MESSAGING mode; any other
        // context type raises the invalid-type error.
        if (context.getTransportContext() instanceof IMSConnectTransportContext) {
            IMSConnectTransportContext imsContext = (IMSConnectTransportContext) context.getTransportContext();
            return imsContext.receive(config, waitMax);
        }
        throw new GHException(GHMessages.IMSConnectTransport_InvalidType);
    }

    @Override
    public AbstractTransportContext createTransportContext(final TransportContext.Mode mode) throws GHException {
        logger.log(Level.FINEST, "Creating for mode {0}", mode);

        AbstractTransportContext context;
        // MESSAGING targets the proxy when one is set and otherwise the host, IDN-encoded in both
        // cases. ACCEPTOR returns null because inbound traffic is handled by the stub server and
        // listeners.
        if (mode == TransportContext.Mode.MESSAGING) {
            if (StringUtils.isNotBlank(proxyHost)) {
                context = new IMSConnectTransportContext(IDNUtils.encodeHost(proxyHost), proxyPort, authenticationManager, sslSettings, getID(), cpHint);
            } else {
                context = new IMSConnectTransportContext(IDNUtils.encodeHost(host), port, authenticationManager, sslSettings, getID(), cpHint);
            }
        } else if (mode == TransportContext.Mode.ACCEPTOR) {
            context = null;
        } else {
            throw new GHException("Unknown context mode");
        }
        return context;
    }

    /**
     * Synchronized on the transport, separate from the listeners lock, so concurrent callers
     * cannot start the server twice. The port is chosen in this order: an explicit override, then
     * an ephemeral port when a range is set, then the configured port with a fallback to any free
     * port.
     */
    private synchronized void ensureServerStarted() throws GHException {
        if (!server.isRunning()) {
            // Sort out SSL Settings
            // Create config to save SSLSettings into
            Config tcpConfig = config.createNew();
            sslSettings.saveState(tcpConfig);
            if (sslSettings.isUseSsl()) {
                SSLServerSocketFactory sslServerSocketFactory = SslSettingsUtils.createServerContext(getAuthenticationManager(),
                                                                                                     sslSettings).getServerSocketFactory();
                SslSettingsValidation sslValidation = SslSettingsValidation.validate(getAuthenticationManager(), sslSettings);
                if (!sslValidation.serverSettingsValid()) {
                    throw new GHException("Invalid SSL server settings");
                }

                if (sslServerSocketFactory != null) {
                    server.setServerSocketFactory(sslServerSocketFactory);
                    // Client certificates are demanded only when a server trust store ID is
                    // configured.
                    server.setNeedClientAuth(sslSettings.getServerTrustStoreId() != null);
                }
            }
            try {
                String logMessage = "Started IMSConnect server on {0} bound to all local addresses";
                String protocol = sslSettings.isUseSsl() ? "https" : "ims";
                // Passing -1 as the default lets the check below treat -1 as "no override".
                int preferredPort = getTransportPortOverride(-1);
                if (preferredPort != -1) {
                    int portUsed = server.start(null, preferredPort, protocol);
                    logger.log(Level.INFO, logMessage, portUsed);
                } else if (EphemeralPortRange.isSet()) {
                    int portUsed = server.start(null, 0, protocol);
                    logger.log(Level.INFO, logMessage, portUsed);
                } else {
                    try {
                        int portUsed = server.start(null, port, protocol);
                        logger.log(Level.INFO, logMessage, portUsed);
                    } catch (BindException e) {
                        int portUsed = server.start(null, 0, protocol);
                        logger.log(Level.INFO, logMessage, portUsed);
                    } catch (NumberFormatException e) {
                        // This GHException is itself caught by the outer handler and re-wrapped
                        // with the "Could not start server" prefix.
                        throw new GHException(port + " is an invalid port number.");
                    }
                }
            } catch (Exception e) {
                throw new GHException("Could not start server: " + e.toString(), e);
            }
        }

        // Created independently of the server start check, so after delete() both are recreated.
        // Each worker receives the port bound at that moment and the same listeners map instance,
        // so later add and remove calls are visible to it.
        if (queueProcessor == null) {
            queueProcessor = new TCPQueueProcessor(socketQueue, new TCPWorkerFactory() {

                @Override
                public TCPWorker createIPWorker() {
                    return new IMSConnectWorker(getID(), server.getLocalPort(), listeners, cpHint);
                }
            }, socketCache, serverSocketTimeout);
            queueProcessor.start();
        }
    }


    @Override
    public boolean sendRequest(CallingContext context, A3Message a3Message, MessageFormatter requestFormatter, TransportListener listener, MessageFormatter replyFormatter,
                               Wait maxWait) throws GHException {
        TransportContext transportContext = (context == null) ? null : context.getTransportContext();
        if (transportContext instanceof IMSConnectTransportContext) {
            IMSConnectTransportContext imsContext = (IMSConnectTransportContext) transportContext;

            // Endpoint details are recorded before delegating, so they are set even if the send
            // then fails.
            setEndpointDetails(context);
            return imsContext.sendRequest(a3Message, listener, getID(), false);
        }
        throw new GHException(GHMessages.IMSConnectTransport_InvalidType);
    }


    @Override
    public boolean publish(CallingContext context, A3Message a3Message, MessageFormatter formatter, A3Message trigger) throws GHException {
        TransportContext transportContext = (context == null) ? null : context.getTransportContext();
        if (transportContext instanceof IMSConnectTransportContext) {
            IMSConnectTransportContext imsContext = (IMSConnectTransportContext) transportContext;

            setEndpointDetails(context);
            return imsContext.publish(a3Message, false);
        }
        // Without a messaging context, the trigger is treated as an inbound message and the reply
        // goes back through the worker that received it.
        Object workerCandidate = trigger.getProperty("iconWorker");
        if (workerCandidate instanceof IMSConnectWorker) {
            return ((IMSConnectWorker) workerCandidate).sendReply(a3Message, trigger, getID());
        }
        throw new GHException(GHMessages.IMSConnectTransport_InvalidType);
    }

    @Override
    public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws GHException {
        // Only messages that arrived through the stub server carry a worker; any other message
        // raises the invalid-type error.
        Object workerCandidate = receivedMessage.getProperty("iconWorker");
        if (workerCandidate instanceof IMSConnectWorker) {
            return ((IMSConnectWorker) workerCandidate).sendReply(replyMessage, receivedMessage, getID());
        }
        throw new GHException(GHMessages.IMSConnectTransport_InvalidType);
    }

    /**
     * Writes into slot 0 of the caller's array, e.g. host "mvs1", port 9999 and proxy "relay":7000
     * give "mvs1:9999 [relay:7000]". It uses the configured host text, not the IDN-encoded form,
     * and does nothing when the array is null.
     */
    private void setEndpointDetails(CallingContext context) {
        if (context.getEndpointDetails() != null) {
            String target = host + ":" + port; //$NON-NLS-1$
            if (!StringUtils.isBlank(proxyHost)) {
                target += " [" + proxyHost + ":" + proxyPort + "]"; //$NON-NLS-1$ //$NON-NLS-2$
            }

            context.getEndpointDetails()[0] = target;
        }

    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.TransportAuthenticationManager#setAuthenticationManager(com.talnoro.identity.AuthenticationManager)
     */
    @Override
    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        this.authenticationManager = authenticationManager;
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.TransportAuthenticationManager#getAuthenticationManager()
     */
    @Override
    public AuthenticationManager getAuthenticationManager() {
        return authenticationManager;
    }

    @Override
    public Transport.PassThroughConfiguration supportsPassThrough() throws GHException {
        return Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED;
    }

    @Override
    public void passThrough(CallingContext context, A3Message message, MessageFormatter messageFormatter, PassThroughProperties passThroughProperties) throws GHException {
        // Pass-through only applies to messages received by a worker; anything else is rejected
        // with "n/a" in the message.
        Object workerCandidate = message.getProperty("iconWorker");
        if (!(workerCandidate instanceof IMSConnectWorker)) {
            throw new GHException(MessageFormat.format(GHMessages.IMSConnectTransportException_UnsupportedPassThruContext, "n/a"));
        }
        IMSConnectWorker worker = (IMSConnectWorker)workerCandidate;
        // The latch is removed from the message, and its presence selects the synchronous path,
        // where it must be counted down once the reply has been written.
        CountDownLatch tcpWorkerLatch = (CountDownLatch)message.removeProperty("IMSWorkerLatch");
        if (tcpWorkerLatch != null) {
            passThroughSendRequest(message, passThroughProperties, worker, tcpWorkerLatch);
        } else {
            passThroughAsync(message, passThroughProperties, worker);
        }

    }

    /**
     * DISCARD does nothing. DELAY forwards send-only interactions with publish, and resumes a
     * tpipe by receiving from the real host:port, never the proxy, then replying through the
     * worker. Other interaction types under DELAY send nothing.
     */
    private void passThroughAsync(A3Message message, PassThroughProperties passThroughProperties, IMSConnectWorker worker) throws GHException {
        String identityId = null;
        try{
            switch(passThroughProperties.getBehaviour()){
                case DISCARD:
                    // do nothing
                    break;
                case DELAY:
                    String interactionType = IMSConnectConstants.getStringFieldValue(message.getHeader(), "InteractionType");
                    // Send-only interactions expect no reply, so the message is only published
                    // onward.
                    if (InteractionType.SENDONLY.toValue().equals(interactionType) || InteractionType.SENDONLYACK.toValue().equals(interactionType) ) {
                        IMSConnectTransportContext ptContext = new IMSConnectTransportContext(IDNUtils.encodeHost(host), port, authenticationManager, sslSettings, getID(), cpHint);
                        ptContext.publish(message, true);
                    } else if (InteractionType.RESUMETPIPE.toValue().equals(interactionType)) {
                        String commitMode = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CommitMode");
                        String clientId = IMSConnectConstants.getStringFieldValue(message.getHeader(), "ClientId");

                        String tpipeName = null;

                        // The tpipe name is the ClientId for commit-then-send; otherwise it is the
                        // configured port as text, e.g. port 9999 gives "9999".
                        if (CommitMode.COMMIT_THEN_SEND.toString().equals(commitMode)) {
                            tpipeName = clientId;
                        } else {
                            tpipeName = Integer.toString(port);
                        }

                        String messageType = IMSConnectConstants.getStringFieldValue(message.getHeader(), "MessageType");
                        // The backend is contacted only when IMSTpipeStub.isTpipeOwingMessage
                        // returns true for this name and message type; otherwise nothing is sent
                        // back.
                        if (IMSTpipeStub.isTpipeOwingMessage(tpipeName, messageType)) {
                            IMSConnectTransportContext ptContext = new IMSConnectTransportContext(IDNUtils.encodeHost(host), port, authenticationManager, sslSettings, getID(), cpHint);

                            String datastore = IMSConnectConstants.getStringFieldValue(message.getHeader(), "DatastoreName");
                            String codePage = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CodePage");
                            String userName = IMSConnectConstants.getStringFieldValue(message.getHeader(), "RACFUserId");
                            String groupName = IMSConnectConstants.getStringFieldValue(message.getHeader(), "RACFGroupName");
                            String password = IMSConnectConstants.getStringFieldValue(message.getHeader(), "RACFPassword");
                            String appName = IMSConnectConstants.getStringFieldValue(message.getHeader(), "RACFApplname");

                            // The receive settings copy datastore, client ID and code page from
                            // the inbound header so the backend read uses the same values.
                            Config subConfg = new SimpleXMLConfig();
                            subConfg.set("DatastoreName", datastore);
                            subConfg.set("ClientId", clientId);
                            subConfg.set("CodePage", codePage);
                            // A temporary identity is registered under a random UUID only when a
                            // user ID is present; the finally block removes it even if receive or
                            // sendReply fails.
                            if (userName != null) {
                                IdentityResource ir = new IdentityResource();
                                ir.setType(IdentityType.RACF);
                                RACFSettings settings = new RACFSettings();
                                settings.setUsername(userName);
                                settings.setGroupName(groupName);
                                settings.setPassword(password);
                                settings.setApplName(appName);
                                ir.setRACFSettings(settings);

                                identityId = UUID.randomUUID().toString();
                                authenticationManager.addIdentity(identityId, ir);
                                subConfg.set("RACFIdentityId", identityId);
                            }

                            // A fixed 30-second wait, independent of serverSocketTimeout.
                            Wait waitMax = Waits.fromNowFor(30000);
                            A3Message replyMessage = ptContext.receive(subConfg, waitMax);
                            // The inbound InteractionType is added to the reply header before the
                            // worker writes it.
                            replyMessage.getHeader().add(new MessageField("InteractionType", interactionType));
                            worker.sendReply(replyMessage, message, getID());
                        }
                    }

                    break;
                default:
                    throw new GHException(MessageFormat.format(GHMessages.IMSConnectTransportException_FailedToPassThruError, passThroughProperties.getBehaviour()));
            }
        } catch(Exception e) {
            throw new GHException(MessageFormat.format(GHMessages.IMSConnectTransportException_FailedToPassThruException, e.getLocalizedMessage()));
        } finally {
            if (identityId != null) {
                authenticationManager.removeIdentity(identityId);
            }
        }
    }

    private void passThroughSendRequest(A3Message message, PassThroughProperties passThroughProperties,final IMSConnectWorker worker,final CountDownLatch tcpWorkerLatch) throws GHException{
        // Counted down only by the reply callback, so this method can tell whether the reply was
        // written within the timeout.
        final CountDownLatch cdl = new CountDownLatch(1);
        try{
            switch(passThroughProperties.getBehaviour()){
                case DISCARD:
                    // Releases the waiting worker without sending any reply.
                    tcpWorkerLatch.countDown();
                    break;
                case DELAY:
                    IMSConnectTransportContext ptContext = new IMSConnectTransportContext(IDNUtils.encodeHost(host), port, authenticationManager, sslSettings, getID(), cpHint);
                    ptContext.sendRequest(message, new TransportListener(){

                        @Override
                        public void onMessage(TransportEvent objectToBeDelayed) {
                            try {
                                // Both latches are released only after the reply is written. If
                                // sendReply fails, neither is released, and the wait below runs
                                // until the timeout.
                                // passThrough took the latch off the message; sendReply answers a send-receive only with it there.
                                message.addProperty("IMSWorkerLatch", tcpWorkerLatch);
                                worker.sendReply(objectToBeDelayed.getMessage(), message, getID());
                                cdl.countDown();
                                tcpWorkerLatch.countDown();
                            } catch (GHException e) {
                                // onMessage cannot throw checked exceptions, so the GHException is
                                // wrapped in a RuntimeException.
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void destroy() {

                        }

                    }, getID(), true);
                    try {
                        // On timeout this only logs and returns normally; the method does not
                        // count down tcpWorkerLatch itself.
                        if (!cdl.await(serverSocketTimeout, TimeUnit.MILLISECONDS)) {
                            logger.log(Level.WARNING, "Unable to process pass through within timeout, abandoning as socket will be closed.");
                        }
                    } catch (InterruptedException e) {
                        throw new GHException(e);
                    }
                    break;
                default:
                    throw new GHException(MessageFormat.format(GHMessages.IMSConnectTransportException_FailedToPassThruError, passThroughProperties.getBehaviour()));
            }
        } catch(Exception e) {
            throw new GHException(MessageFormat.format(GHMessages.IMSConnectTransportException_FailedToPassThruException, e.getLocalizedMessage()));
        }
    }

    @Override
    public Supervisor getSupervisor() {
        return this;
    }

    @Override
    public int getStubServerPort() {
        // Starts the stub server on demand and returns the port actually bound, which can differ
        // from the configured port after the bind fallback; it returns -1 when starting fails.
        try {
            ensureServerStarted();
        } catch (GHException e) {
            logger.log(Level.WARNING, "Error starting stub server: " + e.getMessage());
            return -1;
        }
        return server.getLocalPort();
    }

    /**
     * Inner class holding the four subscriber criteria used to match inbound messages to a
     * listener.
     */
    public class Filter {

        private final String msgType;
        private final String clientId;
        private final String tranCode;
        private final String datastore;

        /**
         * Each value comes from the subscriber config, and a missing key yields null, which
         * matches acts on as a wildcard.
         */
        public Filter(Config subscriberSettings) {
            this.msgType = subscriberSettings.getString("MessageType", null);
            this.clientId = subscriberSettings.getString("ClientId", null);
            this.tranCode = subscriberSettings.getString("TranCode", null);
            this.datastore = subscriberSettings.getString("DatastoreName", null);
        }

        /**
         * Compare this Filter to another one to determine the ordering
         * @param other the other Filter
         * @return negative or zero if this Filter is equivalent to the other, 
         *  or positive if {@code other} has higher priority
         */
        public int comparePriority(Filter other) {

            // each filter compares equal at present

            return 0;
        }

        /**
         * @param msgType
         * @param tranCode
         * @param clientId
         * @param datastore
         * @return {@code true} if the given message properties match that of the filter
         */
        public boolean matches(String msgType, String tranCode, String clientId, String datastore) {
            // Every filter field that is non-null and non-empty must equal the argument exactly,
            // case-sensitively. For example, a filter with MessageType "X" and the other fields
            // empty accepts ("X", "T1", null, null) and rejects ("Y", "T1", null, null). The
            // parameter order differs from the field order, so callers must pass tranCode second.
            if (this.msgType != null && this.msgType.length() != 0 && !this.msgType.equals(msgType)) {
                return false;
            }
            if (this.clientId != null && this.clientId.length() != 0 && !this.clientId.equals(clientId)) {
                return false;
            }
            if (this.tranCode != null && this.tranCode.length() != 0 && !this.tranCode.equals(tranCode)) {
                return false;
            }
            if (this.datastore != null && this.datastore.length() != 0 && !this.datastore.equals(datastore)) {
                return false;
            }
            return true;
        }

    }
}
