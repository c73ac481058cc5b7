package com.talnoro.a3.wmis;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.StubPortConfigurationMessageProvider;
import com.talnoro.a3.a3core.StubPortProvider;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.wmis.server.StubWMISListener;
import com.talnoro.a3.wmis.server.SubscriberServer;
import com.talnoro.a3.wmis.server.WMISListener;
import com.talnoro.a3.wmis.server.WatchWMISListener;
import com.talnoro.a3.wmis.utils.WMISConfig;
import com.talnoro.a3.wmis.utils.WMISUtils;
import com.talnoro.a3.wmis.utils.WMISWrapper;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.licence.Product;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wm.nls.GHMessages;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataBinCoder;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Transport, monitor source, pass-through supervisor and stub-port provider in one object; the
 * connection, listener maps and capability flag below are shared by all these roles.
 */
public class WMISTransport extends DefaultTransport implements MonitorableEventSource, Supervisor, StubPortProvider, StubPortConfigurationMessageProvider
{
    /**
     * Message property key under which the Exchanger for a pending inbound request is found;
     * sendReply and passThrough remove it, so each pending request gets one reply at most.
     */
    public final static String WMISEXCHANGER_PROPERTY = "WMISExchanger";
    /**
     * Message property key holding the IData pipeline that arrived with a request, read by
     * sendReply when merging pipelines.
     */
    public final static String WMISPIPELINE_PROPERTY = "WMISPipeline";
    private static final String MONITOR_SOURCE_TYPE = "_com.talnoro.wmis";

    /**
     * One cached pool shared by every instance for asynchronous invocations; the static block
     * below caps its thread count.
     */
    private static final ThreadPoolExecutor THREAD_POOL = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    static {
        // Default cap; a cached pool hands work straight to threads, so once this many are busy,
        // further submissions are rejected under the default policy.
        int s_maxPoolSize = 100;

        String prop = System.getProperty("gh.wm.is.maxpoolsize");
        // Examples: "-1" gives Integer.MAX_VALUE, "0" or "-5" fall back to 100, "abc" throws
        // NumberFormatException and 100 stays.
        if (prop != null) {
            try {
                s_maxPoolSize = Integer.parseInt(prop);
                // The -1 check must come before the <= 0 check, otherwise -1 would be reset to 100
                // like any other non-positive value.
                if (s_maxPoolSize == -1) {
                    s_maxPoolSize = Integer.MAX_VALUE;
                }
                if (s_maxPoolSize <= 0) {
                    s_maxPoolSize = 100;
                }
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        THREAD_POOL.setMaximumPoolSize(s_maxPoolSize);
    }

    /**
     * Client connection; null until isAvailable connects and again after X_disconnect.
     */
    WMISWrapper m_wmisWrapper = null;
    WMISConfig m_config = new WMISConfig();
    /**
     * Shared callback server that receives calls from the IS server for stub and watch listeners.
     */
    SubscriberServer m_wmisServer = SubscriberServer.getInstance();

    /**
     * Null while not connected, FALSE after connecting, and TRUE only when the status reply lists
     * the pass-through capability.
     */
    private Boolean m_supportsPassThrough;

    /**
     * Monitor ID to the TransportListener created for that monitor, so removeMonitor can find it.
     */
    private final Map<String, TransportListener> m_monitorListeners = new ConcurrentHashMap<String, TransportListener>();
    /**
     * Each started listener mapped to the ID the callback server assigned it; only listeners whose
     * start succeeded are ever added.
     */
    private final Map<TransportListener, String> m_tmlIDs = new ConcurrentHashMap<TransportListener, String>();

    public WMISTransport(Config config)
    {
        // A ConfigException is swallowed, so the transport is still built with whatever state was
        // restored before the failure.
        try
        {
            restoreState(config);
        }
        catch (ConfigException e)
        {
        }
    }

    @Override
    public void restoreState(Config config) throws ConfigException
    {
        // Base state first, then the IS-specific settings from the same Config.
        super.restoreState(config);
        m_config.restoreState(config);
    }

    /**
     * Returns the live settings object, not a copy, so changes to it affect this transport.
     */
    final WMISConfig saveWMISState()
    {
        return m_config;
    }

    /**
     * Counts all started listeners, the ones created for event monitors included.
     */
    final int getListenerCount()
    {
        return m_tmlIDs.size();
    }

    @Override
    public boolean isAvailable()
    {
        if (super.isAvailable() == false)
        {
            return false;
        }

        // Fast path: an open connection needs no probing.
        if (m_wmisWrapper != null && m_wmisWrapper.isConnected())
        {
            return true;
        }

        try
        {
            // Set on every connection attempt, before the client library connects.
            com.wm.util.Config.setProperty("watt.net.useURLFactory","true");

            // The callback server must be running before any listener can register and receive
            // calls.
            m_wmisServer.start();

            m_wmisWrapper = WMISUtils.connect(
                    m_config.getURL(),
                    m_config.getUserid(),
                    m_config.getPassword(),
                    m_config.getProxyHost(),
                    m_config.getProxyUserid(),
                    m_config.getProxyPassword(),
                    m_config.getFixedURI(),
                    m_config.isAllowRedirects(),
                    m_config.getRetryServer(),
                    m_config.getSslSettings(),
                    getID()
            );

            // Reset before probing, so a failed or older status service leaves pass-through off.
            m_supportsPassThrough = Boolean.FALSE;

            IDataCursor cur = null;
            try
            {
                // A ServiceException from this probe is caught just below and does not fail
                // availability; only the capability flag stays FALSE.
                IData replyIData = WMISUtils.invokeService(m_wmisWrapper, "ZaldaRex.util:getGHStatus", IDataFactory.create());

                cur = replyIData.getCursor();

                String[] capabilities = IDataUtil.getStringArray(cur, "capabilities");
                if (capabilities != null)
                {
                    for (String item : capabilities)
                    {
                        // Entries are trimmed first, so " SaPT " with spaces also matches.
                        if ("SaPT".equals(item.trim()))
                        {
                            m_supportsPassThrough = Boolean.TRUE;
                        }
                    }
                }

            }
            catch (ServiceException e)
            {
                // ignore
            }
            finally
            {
                if (cur != null)
                {
                    // Release the cursor whether or not the probe succeeded.
                    cur.destroy();
                }
            }
        }
        catch (ServiceException e)
        {
            setAvailabilityError(MessageFormat.format(GHMessages.WMISTransport_unableToConnectToTheISServer, m_config.getURL(), e.getMessage()));
            return false;
        }
        catch (NoClassDefFoundError e)
        {
            setAvailabilityError(MessageFormat.format(GHMessages.WMISTransport_requiredLibraryIsMissing, e.getMessage()));
            return false;
        }
        catch (IOException e)
        {
            String bindAddress = System.getProperty("zaldarex.wmis.server.bindaddress");
            if (bindAddress == null)
            {
                bindAddress = "";
            }
            else
            {
                // A set property becomes "<address> on " so it reads as a prefix in the message;
                // an unset one becomes an empty string.
                bindAddress = bindAddress + " on ";
            }

            int port = 0;
            try
            {
                // An unset or non-numeric port property throws here and leaves port at 0 in the
                // message.
                port = Integer.valueOf(System.getProperty("zaldarex.wmis.server.port"));
            }
            catch (Throwable e1)
            {
            }

            setAvailabilityError(MessageFormat.format(GHMessages.WMISTransport_unableToStartInternalServer, bindAddress, Integer.toString(port), e.getMessage()));

            return false;
        }
        catch (Throwable t)
        {
            setAvailabilityError(MessageFormat.format(GHMessages.WMISTransport_unableToConnectToTheISServer, m_config.getURL(), t.getMessage()));
            return false;
        }

        return true;
    }

    /**
     * Writes a readable report into buffer and returns whether a connection could be made; a
     * connection the test opened itself is closed again afterwards.
     */
    public boolean testTransport(StringBuilder buffer)
    {
        // Captured before isAvailable, which may connect as a side effect.
        boolean existingConnection = (m_wmisWrapper != null && m_wmisWrapper.isConnected());

        if (isAvailable())
        {
            try
            {
				IData replyIData = WMISUtils.invokeService(m_wmisWrapper, "ZaldaRex.util:getGHStatus", IDataFactory.create());

                IDataCursor cur = replyIData.getCursor();
                try
                {
                    String version = IDataUtil.getString(cur, "version");

                    buffer.append(MessageFormat.format(GHMessages.WMISTransport_successfullyConnected, getDisplayName()));
                    buffer.append("\n");
                    // Chooses the clustered or plain version message; handlers defaults to 0 when
                    // the reply lacks it.
                    boolean isClustered = IDataUtil.getBoolean(cur, "isClustered");

                    Integer handlers = IDataUtil.getInt(cur, "handlers", 0);

                    String compMessage = isClustered ? GHMessages.WMISTransport_ghComponentsVersionClustered : GHMessages.WMISTransport_ghComponentsVersion;
					buffer.append(MessageFormat.format(compMessage, version, handlers));
                    buffer.append("\n");

                    // The wording differs depending on whether the callback port was set
                    // explicitly via the system property.
                    String commMessage = System.getProperty("zaldarex.wmis.server.port") != null ? GHMessages.WMISTransport_comm : GHMessages.WMISTransport_comm2;
                    String address = "\"" + m_wmisServer.getCallbackAddress() + ":" + m_wmisServer.getCallbackPort() + "\"";
					buffer.append(MessageFormat.format(commMessage, address));
                }
                finally
                {
                    cur.destroy();
                }
            }
            catch (ServiceException e)
            {
                buffer.append(GHMessages.WMISTransport_unableToConfirmVersion);
            }

            // Only a connection this test opened is torn down; a connection in use beforehand is
            // kept.
            if (existingConnection == false)
            {
                reinitialise();
            }

            return true;
        }
        else
        {
            String availabilityError = getAvailabilityError();
            // Prefer the specific error recorded by isAvailable; fall back to a generic message
            // when none was recorded.
            if (availabilityError != null && availabilityError.equals("") == false)
            {
                buffer.append(availabilityError);
            }
            else
            {
                buffer.append(GHMessages.WMISTransport_transportTestUnsuccessful);
            }

            // SSL diagnostics against the configured URL are appended only on failure.
            SSLUtils.carryOutDiagnostics(m_config.getURL(), m_config.getSslSettings(), buffer);

            // Also stops every registered listener, since X_disconnect clears them all along with
            // the connection.
            reinitialise();
            return false;
        }
    }

    public Port getDesiredStubPort()
    {
        return m_wmisServer.getDockerPort();
    }

    public String getStubPortConfigurationMessage()
    {
        return GHMessages.WMISTransport_stubPortMessage;
    }

    /**
     * Drops all listeners and the connection; the next isAvailable call reconnects.
     */
    public void reinitialise()
    {
        X_disconnect();
    }

    @Override
    public void delete()
    {
        // Base cleanup runs before the connection and listeners are dropped.
        super.delete();

        X_disconnect();
    }

    @Override
    public void finalize()
    {
        try
        {
            // Any error, from either call, is swallowed, because nothing can usefully handle it
            // during finalization.
            super.finalize();

            X_disconnect();
        }
        catch (Throwable e)
        {
            /* if for any reason we get an exception here we can't do much about it. */
        }
    }

    /**
     * Adds a recording (watch) listener for the configured service; when both input and output
     * recording are requested only input is recorded.
     */
    public void addMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException
    {
        if (listener == null)
        {
            throw new GHException(" Cannot call addMessageListener with null listener parameter");
        }

        if (configuration == null)
        {
            throw new GHException(" Configuration parameter is null");
        }

        if (formatter == null)
        {
            // A missing formatter falls back to the IS default formatter.
            formatter = new WMISMessageFormatter();
        }

        String service = configuration.getString("service", null);
        boolean recordInput = configuration.getBoolean("recordInput", true);
        boolean recordOutput = configuration.getBoolean("recordOutput", true);

        if (service == null)
        {
            throw new GHException(" The service needs to be assigned.");
        }
        // Example: recordInput=true and recordOutput=true become true and false; false and true
        // pass through unchanged.
        if (recordInput && recordOutput)
        {
            recordOutput = false;
        }
        X_addWatchListener(listener, formatter, service, recordInput, recordOutput, configuration.getBoolean("decodeInputStreams", false));
    }

    /**
     * Add a new watch listener.
     *
     * @param listener
     * @param formatter
     * @param service
     * @param recordInput Flag indicating that the service input should be recorded.
     * @param recordOutput Flag indicating that the service output should be recorded.
     * @throws GHException
     */
    private void X_addWatchListener(TransportListener listener, MessageFormatter formatter, String service, boolean recordInput, boolean recordOutput,
                                    boolean recordStreams) throws GHException
    {
        // The listener is given the current connection, which is null if isAvailable has not
        // connected yet.
        WMISListener subscriber = new WatchWMISListener(m_wmisWrapper, this, listener, formatter, service, recordInput, recordOutput, recordStreams);
        X_startListener(listener, subscriber);
    }

    /**
     * Registers the listener with the callback server and starts it. A listener that fails to
     * start is removed again.
     */
    private void X_startListener(TransportListener listener, WMISListener wmisListener) throws GHException
    {
        // Registers first so the server-assigned ID can be handed to start along with the callback
        // address and port.
        String wmisID = m_wmisServer.addListener(wmisListener);
        boolean started = false;
        try
        {
            wmisListener.start(wmisID, m_wmisServer.getCallbackAddress(), m_wmisServer.getCallbackPort());
            started = true;
        }
        finally
        {
            // If start threw, the registration is undone and the exception propagates, leaving
            // m_tmlIDs unchanged.
            if (!started)
            {
                m_wmisServer.removeListener(wmisID);
            }
        }
        // Reached only after a successful start.
        m_tmlIDs.put(listener, wmisID);
    }

    /**
     * Adds a stub listener for the configured service; the optional "stubID" may be null.
     */
    @Override
    public void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException
    {
        // Refused with an unchecked exception when the product runs from a container.
        if (Product.getProduct().startedFromContainer())
        {
            throw new UnsupportedOperationException(GHMessages.Containerd_transportNotSupported);
        }

        if (listener == null)
        {
            throw new GHException(" Can not call addMessageListener with null listener parameter");
        }

        if (configuration == null)
        {
            throw new GHException(" Configuration parameter is null");
        }

        if (formatter == null)
        {
            formatter = new WMISMessageFormatter();
        }

        String service = configuration.getString("service", null);

        if (service == null)
        {
            throw new GHException(" The service needs to be assigned.");
        }
        String stubID = configuration.getString("stubID", null);
        WMISListener wmisListener = new StubWMISListener(m_wmisWrapper, this, listener, formatter, service, stubID);
        X_startListener(listener, wmisListener);
    }

    /**
     * Unknown or already removed listeners are ignored, since the map lookup returns null.
     */
    public void removeMessageListener(CallingContext context, TransportListener listener) throws GHException
    {
        // Remove the mapping first, so a failing stop still leaves the listener unregistered here.
        String wmisID = m_tmlIDs.remove(listener);
        if (wmisID != null)
        {
            WMISListener wmisListener = m_wmisServer.removeListener(wmisID);
            if (wmisListener != null)
            {
                wmisListener.stop(wmisID);
            }
        }

    }

    /**
     * Invokes the service synchronously and discards any reply; a service failure surfaces as
     * GHException, otherwise the result is true.
     */
    public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger) throws GHException
    {
        IData requestIData = X_compile(message, formatter);
        final String fullServiceName = X_getService(message);

        try
        {
            WMISUtils.invokeService(m_wmisWrapper, fullServiceName, requestIData);
        }
        catch (ServiceException e)
        {
            throw new GHException("Error invoking service.", e);
        }

        return true;
    }

    /**
     * Asynchronous request: returns true at once, and the reply or a failure reaches listener on a
     * pool thread.
     */
    public boolean sendRequest(CallingContext context, final A3Message message, final MessageFormatter requestFormatter, final TransportListener listener,
                               final MessageFormatter replyFormatter, Wait maxWait) throws GHException
    {

        // Compiling and resolving the service happen on the calling thread, so those errors are
        // thrown to the caller rather than delivered to listener.
        final IData requestIData = X_compile(message, requestFormatter);
        final String fullServiceName = X_getService(message);

        Runnable runnable = new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    IData replyIData = WMISUtils.invokeService(m_wmisWrapper, fullServiceName, requestIData);
                    A3Message replyMessage = X_decompile(replyFormatter, fullServiceName, replyIData);

                    listener.onMessage(new TransportEvent(WMISTransport.this, replyMessage, getDisplayName()));
                }
                catch (ServiceException e)
                {
                    // A service failure is turned into an exception-shaped reply message rather
                    // than plain text.
                    listener.onMessage(new TransportEvent(WMISTransport.this, X_convertExceptionToMessage(replyFormatter, fullServiceName, e), getDisplayName()));
                }
                catch (GHException e)
                {
                    listener.onMessage(new TransportEvent(WMISTransport.this,
                                                          MessageFormat.format(GHMessages.WMISTransport_failedToParseTheReplyMessage, e.getMessage()),
                                                          getDisplayName()));
                }
                catch (RuntimeException e)
                {
                    // Runtime failures, such as those from a missing connection, are reported as
                    // connection errors to the configured URL.
                    listener.onMessage(new TransportEvent(WMISTransport.this,
                                                          MessageFormat.format(GHMessages.WMISTransport_unableToConnectToTheISServer, m_config.getURL(), e.getMessage()),
                                                          getDisplayName()));
                }
            }

        };

        THREAD_POOL.submit(runnable);
        return true;
    }

    /**
     * Synchronous request: with timeout > 0 it waits that many milliseconds on the pool and
     * returns null on timeout; otherwise it blocks on the calling thread with no limit.
     */
    @Deprecated
    A3Message sendRequest(TransportContext context, final A3Message message, final MessageFormatter formatter, long timeout) throws GHException
    {
        final IData requestIData = X_compile(message, formatter);
        final String fullServiceName = X_getService(message);

        Callable<IData> callable = new Callable<IData>() {
            @Override
            public IData call() throws Exception {
                try
                {
                    return WMISUtils.invokeService(m_wmisWrapper, fullServiceName, requestIData);
                }
                catch (ServiceException e)
                {
                    // Wrapping here lets both paths below rethrow a GHException.
                    throw new GHException("Error invoking IS Server.", e);
                }
            }
        };

        IData replyIData;
        if (timeout > 0)
        {
            Future<IData> future = THREAD_POOL.submit(callable);
            try
            {
                replyIData = future.get(timeout, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                throw new GHException("Execution was interrupted.", e);
            }
            catch (ExecutionException e)
            {
                // The callable throws only GHException itself, so the cause is rethrown as that
                // type.
                throw (GHException) e.getCause();
            }
            catch (TimeoutException e)
            {
                // A null result tells the caller that no reply arrived in time.
                return null;
            }
        }
        else
        {
            try
            {
                replyIData = callable.call();
            }
            catch (Exception e)
            {
                // GHException passes through unwrapped; anything else is wrapped once.
                if (e instanceof GHException)
                {
                    throw (GHException) e;
                }
                throw new GHException("Error invoking IS Server.", e);
            }
        }

        return X_decompile(formatter, fullServiceName, replyIData);
    }

    /**
     * Hands the reply for a stubbed request to the callback thread waiting on the Exchanger stored
     * with the received message.
     */
    public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws GHException
    {
        IData idata = X_compile(replyMessage, formatter);
        // A formatter may produce null, for example for an empty reply; an empty IData is sent
        // instead.
        if (idata == null)
        {
            idata = IDataFactory.create();
        }

        // Merging is on unless the reply header says otherwise: reply fields go into the received
        // pipeline, and that whole pipeline is what is sent.
        if (X_isMergePipelines(replyMessage))
        {
            IData pipeline = (IData) receivedMessage.getProperty(WMISPIPELINE_PROPERTY);
            IDataUtil.merge(idata, pipeline);
            idata = pipeline;
        }

        IDataBinCoder coder = new IDataBinCoder();
        try
        {
            // Removed rather than read, so a second reply to the same request finds nothing and
            // fails with the GHException below.
            Exchanger<SubscriberServer.GHTesterReply> request = (Exchanger<SubscriberServer.GHTesterReply>) receivedMessage.removeProperty(WMISEXCHANGER_PROPERTY);
            if (request == null)
            {
                throw new GHException("No corresponding Receive Request step was found.");
            }

            SubscriberServer.GHTesterReply resp = new SubscriberServer.GHTesterReply(coder.encodeToBytes(idata), X_responseCode(replyMessage));
            // The waiting side must accept within 5 seconds, otherwise TimeoutException is thrown.
            request.exchange(resp, 5, TimeUnit.SECONDS);
        }
        catch (IOException e)
        {
            // An encoding failure is reported as false rather than thrown.
            return false;
        }
        catch (TimeoutException e)
        {
            throw new GHException("The pending Receive Request step has timed out.");
        }
        catch (InterruptedException e)
        {
            throw new GHException("Interrupted when sending the reply.", e);
        }
        return true;
    }

    @Override
    public Transport.PassThroughConfiguration supportsPassThrough() throws GHException {
        // Always reports pass-through as enabled; whether an error can be simulated depends on the
        // server capability checked in passThrough.
        return Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED;
    }

    @Override
    public Supervisor getSupervisor() {
        return this;
    }

    @Override
    public void passThrough(CallingContext context, A3Message message, MessageFormatter messageFormatter, PassThroughProperties passThroughProperties) throws GHException {
        // Removed so that no later reply can be sent for the same request.
        @SuppressWarnings("unchecked")
        Exchanger<SubscriberServer.GHTesterReply> request = (Exchanger<SubscriberServer.GHTesterReply>) message.removeProperty(WMISEXCHANGER_PROPERTY);
        if (request == null)
        {
            throw new GHException("Reference to the received message is not available.");
        }

        try {
            switch (passThroughProperties.getBehaviourProperties().getBehaviour())
            {
                case DISCARD:
                    // Sends a null reply through the exchanger.
                    X_forceReply(request);
                    break;

                case DELAY:
                    // Sends an empty pipeline marked with code 203.
                    byte[] bytes = new IDataBinCoder().encodeToBytes(IDataFactory.create());
                    SubscriberServer.GHTesterReply resp = new SubscriberServer.GHTesterReply(bytes, 203);
                    request.exchange(resp, 5, TimeUnit.SECONDS);
                    break;

                case SIMULATE_ERROR:
                    // Needs the capability found by isAvailable when it probed the status service.
                    if(!m_supportsPassThrough) {
                        throw new GHException("Unable to simulate error as the WMIS server needs to have the latest components deployed.");
                    }

                    IDataCursor cursor = null;
                    try
                    {
                        WMISSimulateErrorProperties properties = (WMISSimulateErrorProperties) passThroughProperties.getBehaviourProperties();

                        IData idata = IDataFactory.create();

                        cursor = idata.getCursor();

                        // The reply carries the configured exception message and class name,
                        // marked with code 202 like exception replies in sendReply.
                        IDataUtil.put(cursor, GHMessages.WMISTransport_Message, properties.getExceptionMessage());
                        IDataUtil.put(cursor, GHMessages.WMISTransport_exception, properties.getExceptionClass().getExceptionClass());

                        SubscriberServer.GHTesterReply ex = new SubscriberServer.GHTesterReply(new IDataBinCoder().encodeToBytes(idata), 202);
                        request.exchange(ex, 5, TimeUnit.SECONDS);
                    }
                    finally
                    {
                        if(cursor != null)
                        {
                            cursor.destroy();
                        }
                    }
            }
        }
        catch (IOException e)
        {
            // ignore
        }
        catch (TimeoutException e)
        {
            throw new GHException(GHMessages.WMISTransport_thePendingReceiveRequestTimeout);
        }
        catch (InterruptedException e)
        {
            throw new GHException("Interrupted when sending the reply.", e);
        }
    }

    /**
     * Releases a request that was never answered by sending a null reply; a null message does
     * nothing.
     */
    @Override
    public void finishUpStub(CallingContext context, A3Message message, MessageFormatter formatter) throws GHException {
        if(message != null) {
            @SuppressWarnings("unchecked")
            Exchanger<SubscriberServer.GHTesterReply> ex = (Exchanger<SubscriberServer.GHTesterReply>) message.getProperty(WMISEXCHANGER_PROPERTY);
            X_forceReply(ex);
        }
    }

    /**
     * Waits up to 5 seconds for the other side; every failure, a timeout included, is only
     * printed, so callers never see an exception.
     */
    private void X_forceReply(Exchanger<SubscriberServer.GHTesterReply> ex) {
        try
        {
            if (ex != null)
            {
                ex.exchange(null, 5, TimeUnit.SECONDS);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Method to work out what the response code will be.
    private int X_responseCode(A3Message replyMessage)
    {
        // Example: name "EXCEPTION_Timeout" gives 202; "Reply" or a null name gives 200.
        return replyMessage.getName() != null && replyMessage.getName().startsWith("EXCEPTION_") ? 202 : 200;
    }

    // Convenience method to track the merge pipeline flag.
    private boolean X_isMergePipelines(A3Message replyMessage)
    {
        // A missing header means true; a present field must hold a Boolean.
        MessageField merge = replyMessage.getHeader().get("mergeWithPipeline");
        boolean ret = true;
        if (merge != null)
        {
            ret = ((Boolean) merge.getValue());
        }
        return ret;
    }

    /**
     * Decompile an IData into an A3Message object
     *
     * @param formatter The MessageFormatter to use to decompile the IData.
     * @param service The service that returned the IData.
     * @param replyIData The IData being decompiled.
     *
     * @return A decompiled A3Message
     *
     * @throws GHException
     */
    private A3Message X_decompile(MessageFormatter formatter, final String service, IData replyIData) throws GHException
    {
        long receivedTime = System.currentTimeMillis();

        A3Message replyMessage = formatter.decompile(replyIData);

        // Formatters may return a message without a header; one is created so the fields below can
        // be added.
        if (replyMessage.getHeader() == null)
        {
            replyMessage.setHeader(new DefaultMessage());
        }

        replyMessage.getHeader().add(new MessageField("service", service));
		// Records the server the connection reached, which needs a live connection.
		replyMessage.getHeader().add(new MessageField("host", m_wmisWrapper.getConnectedServer()));

        replyMessage.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(receivedTime), NativeTypes.DATETIME.getType()));

        // The metatype is IData and the name is OUTPUT__ followed by the escaped service name.
        replyMessage.setMetaType("IData");
        replyMessage.setName("OUTPUT__" + WMISUtils.escapeName(service));

        return replyMessage;
    }

    /**
     * Convert a WM IS ServiceException into an A3Message
     *
     * @param formatter The MessageFormatter used to format the IData into an A3Message.
     * @param service The service that returned the IData.
     * @param exception The WM IS ServiceException.
     *
     * @return An A3Message representing the exception.
     */
    private A3Message X_convertExceptionToMessage(MessageFormatter formatter, final String service, ServiceException exception)
    {
        A3Message replyMessage = new A3Message(new DefaultMessage(), new DefaultMessage());

        replyMessage.getHeader().add(new MessageField("service", service));
		replyMessage.getHeader().add(new MessageField("host", m_wmisWrapper.getConnectedServer()));

        replyMessage.getBody().add(new MessageField(GHMessages.WMISTransport_exception, exception.getErrorType()));
        replyMessage.getBody().add(new MessageField(GHMessages.WMISTransport_message, exception.getMessage()));

        // The exception type drives the metadata, so callers can tell exception replies from
        // normal ones.
        WMISUtils.setExceptionMetaData(replyMessage, exception.getErrorType());

        return replyMessage;
    }

    /**
     * Utility method to retrieve the service to invoke on the IS Server.
     *
     * @param message Currently processing message.
     * @return The service to invoke on the IS Server.
     * @throws GHException
     */
    private String X_getService(A3Message message) throws GHException
    {
        // Without a "service" header field no call can be made, so this fails early.
        MessageField serviceField = message.getHeader().get("service");
        if (serviceField == null)
        {
            throw new GHException(GHMessages.WMISTransport_theServiceNameNotSepecified);
        }

        return (String) serviceField.getValue();
    }

    /**
     * Returns the message compiled to an IData, compiling it with the formatter when needed.
     *
     * @param message
     * @param formatter
     * @return
     * @throws GHException
     */
    private IData X_compile(A3Message message, MessageFormatter formatter) throws GHException
    {
        // Reuses a compiled form cached on the message when it is an IData; a null or other type
        // is compiled again with the formatter.
        Object compiled = message.getCompiled(formatter);
        if (compiled instanceof IData == false)
        {
            compiled = formatter.compile(message);
        }

        return (IData) compiled;
    }

    private void X_disconnect()
    {
        // An explicit iterator allows removal during the loop; an entry whose stop throws
        // GHException stays in the map.
        Iterator<Map.Entry<TransportListener, String>> itListeners = m_tmlIDs.entrySet().iterator();
        while (itListeners.hasNext())
        {
            Map.Entry<TransportListener, String> wmisEntry = itListeners.next();
            try
            {
                String wmisID = wmisEntry.getValue();
                WMISListener wmisListener = m_wmisServer.removeListener(wmisID);

                if (wmisListener != null)
                {
                    wmisListener.stop(wmisID);
                }

                itListeners.remove();
            }
            catch (GHException e)
            {

            }
        }

        // Monitor entries are cleared outright; their listeners were stopped above because they
        // are also in m_tmlIDs.
        m_monitorListeners.clear();

        if (m_wmisWrapper != null && m_wmisWrapper.isConnected())
        {
            m_wmisWrapper.disconnect();
        }

        // Resets the capability flag and connection so the next isAvailable reconnects and probes
        // again.
        m_supportsPassThrough = null;
        m_wmisWrapper = null;
    }

    // ///////////////////////////////////////////////////////////////////////
    // ~ [BEGIN] Event monitoring
    // ///////////////////////////////////////////////////////////////////////
    public WMISWrapper getConnection()
    {
        return m_wmisWrapper;
    }

    /**
     * Starts recording the named service's input and output for a monitor; the transport must be
     * available, and any failure is reported as an EventMonitorException.
     */
    @Override
    public void addMonitor(String monitorID, Config monitorConfig, MonitorEventListener listener, DirectionType initialDirection, SecurityContext securityContext) throws EventMonitorException {
        if (Product.getProduct().startedFromContainer())
        {
            throw new EventMonitorException(monitorID, GHMessages.Containerd_transportNotSupported);
        }

        if (isAvailable() == false)
        {
            throw new EventMonitorException(monitorID, MessageFormat.format(GHMessages.WMISTransport_transportNotAvailable, getAvailabilityError()), null);
        }

        String service = monitorConfig.getString("service");
        if (service == null)
        {
            throw new EventMonitorException(monitorID, GHMessages.WMISTransport_noServiceSepecified);
        }

        try
        {
            TransportListener tml = new WMISMonitor(monitorID, listener);
            // Unlike addMessageListener, both input and output are recorded here, and stream
            // decoding comes from the transport settings.
            X_addWatchListener(tml, new WMISMessageFormatter(), service, true, true, m_config.isDecodeInputStreams());

            // Stored only after the listener started, so a failed start leaves no monitor entry.
            m_monitorListeners.put(monitorID, tml);
        }
        catch (Throwable ex)
        {
            throw new EventMonitorException(monitorID, MessageFormat.format(GHMessages.WMISTransport_unableToStartRecodingForService, service), ex);
        }
    }

    @Override
    public boolean removeMonitor(String monitorId) throws EventMonitorException {
        // Removed first, so even a failing stop leaves the monitor unregistered; an unknown ID
        // returns false.
        TransportListener tml = m_monitorListeners.remove(monitorId);
        try
        {
            if (tml == null)
            {
                // nothing to do
                return false;
            }

            removeMessageListener(null, tml);
            return true;
        }
        catch (GHException ex)
        {
            throw new EventMonitorException(monitorId, MessageFormat.format(GHMessages.WMISTransport_unableToStopRecording, monitorId), ex);
        }
    }

    @Override
    public String getMonitorSourceType() {
        return MONITOR_SOURCE_TYPE;
    }
}
