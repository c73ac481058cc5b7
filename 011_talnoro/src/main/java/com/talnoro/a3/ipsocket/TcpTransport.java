/*
 * Implements a TCP transport that opens outbound client connections, serves inbound ones through
 * one shared Server, and runs passive monitors, all driven by a TcpTransportSettings restored from
 * Config. restoreState must run first (the constructor calls it), because nearly every other
 * method reads settings, packetiserType or kerberosSettings. createTransportContext builds a
 * client context for MESSAGING or asks the lazily built Server for one for ACCEPTOR. publish,
 * sendReply and sendRequest all end in doPublish, which compiles the message to bytes and hands
 * them to that context. Listeners are wrapped in IPMessageListener and remembered in listeners so
 * they can be detached, while each monitor's context stays in monitorContexts until removeMonitor
 * or reinitialise closes it.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.StubPortProvider;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.a3utils.ExternalProxySources;
import com.talnoro.a3.a3utils.ExternalProxyUser;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.a3.a3utils.kerberos.KerberosSettings;
import com.talnoro.a3.ipsocket.context.ExternalProxyContext;
import com.talnoro.a3.ipsocket.context.IPContext;
import com.talnoro.a3.ipsocket.context.IpContextMethods;
import com.talnoro.a3.ipsocket.context.PCAPContext;
import com.talnoro.a3.ipsocket.context.TCPClientContext;
import com.talnoro.a3.ipsocket.netty.Server;
import com.talnoro.a3.ipsocket.utils.IPMessageListener;
import com.talnoro.a3.ipsocket.utils.IpServerSettingsUtils;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.licence.Product;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsValidation;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.Wait;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.recording.RecordingMethod;
import com.talnoro.utils.throwable.GHException;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class TcpTransport extends DefaultTransport implements TransportAuthenticationManager, MonitorableEventSource, ExternalProxyUser, StubPortProvider
{
    /**
     * Value returned by getMonitorSourceType to label events coming from this transport.
     */
    static final String                                 MONITOR_SOURCE_TYPE = "_com.talnoro.tcp";

    /**
     * Replaced as a whole by restoreState; it stays null if the config given to the constructor is
     * empty, because restoreState returns early then.
     */
    private TcpTransportSettings                        settings;

    //used for stub server. Created on demand by createServerContext
    private Server                                      server = null;

    // Transport level kerberos credentials
    private KerberosSettings kerberosSettings;

    /**
     * Chooses the monitor context in addMonitor: PROXY gives an ExternalProxyContext, any other
     * value a PCAPContext. It is read from the recording config key recType, with the user default
     * as fallback.
     */
    private RecordingMethod                             recordingType;
    /**
     * Null until setAuthenticationManager is called; while null, Kerberos credentials are not
     * registered anywhere.
     */
    private AuthenticationManager                       authMgr;
    /**
     * Type name of the packetiser built from the packetiser config; passed to every client and
     * monitor context.
     */
    private String                                      packetiserType;
    /**
     * Holds the value produced by ExternalProxySources.copyOf and is only read by PROXY monitors.
     */
    private ExternalProxySource                         externalProxySource;

    /**
     * Maps each caller's listener to the wrapper registered on the context, so
     * removeMessageListener can detach the same wrapper. Access is synchronized on the map itself;
     * adding the same listener again overwrites its entry.
     */
    private final Map<TransportListener, IPMessageListener> listeners = new HashMap<>();

    /**
     * Contains all of the monitoring contexts for this transport. The map is from monitor id to the ip context.
     */
    private final Map<String, IPContext> monitorContexts = new ConcurrentHashMap<>();

    /**
     * Constructs a TCP transport from the given saved configuration.
     * 
     * @param config The saved configuration from which to restore the transport.
     * @throws ConfigException If the transport cannot be restored from the configuration.
     */
    public TcpTransport(Config config) throws ConfigException
    {
        // Fills every field from config; an empty config leaves them all null.
        restoreState(config);
    }

    /**
     * Closes and forgets every monitor context, ignoring close failures. It then disposes the
     * shared Server under the instance lock, so the next ACCEPTOR request builds a fresh one.
     * Client contexts are not tracked, so nothing happens to them.
     */
    @Override
    public void reinitialise()
    {
        for (IPContext ctx : this.monitorContexts.values())
        {
            try
            {
                ctx.close();
            }
            catch (GHException e)
            {
            }
        }
        this.monitorContexts.clear();

        synchronized(this)
        {
            if (this.server != null)
            {
                this.server.dispose();
                this.server = null;
            }
        }
        // no client-side connections to do anything with
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * Gathers every problem into str, one per line. The result is true only if the field, client
     * and server checks add nothing and both the client and server SSL settings validate. On any
     * failure, SSL diagnostics for the configured host and port are appended as well.
     */
    @Override
    public boolean testTransport(StringBuilder str)
    {
        testMain(str);
        testClient(str);
        testServer(str);

        // Measured before the SSL messages are appended, so only the three checks above decide
        // this part; a str that was already non-empty on entry also counts as a failure.
        boolean ret = str.length() == 0;
        SslSettingsValidation sslValidation = SslSettingsValidation.validate(getAuthenticationManager(), SslSettings.fromConfig(this.settings.getSslConfig()));
        sslValidation.reportServerAndClientMessages(str);
        ret = ret && sslValidation.clientSettingsValid() && sslValidation.serverSettingsValid();
        if (!ret)
        {
            SSLUtils.carryOutDiagnostics(this.settings.getHostname(), this.settings.getPort(), SslSettings.fromConfig(this.settings.getSslConfig()), str);
        }
        return ret;
    }

    @Override
    public Port getDesiredStubPort()
    {
        return Port.valueOf(Port.IpProtocol.TCP, IpServerSettingsUtils.getRuntimeServerPort(this.settings));
    }

    /**
     * Puts a newline between entries but none before the first: appending "a" and then "b" to an
     * empty buffer gives "a\nb".
     */
    private static void appendLine(StringBuilder buffer, String lineText)
    {
        if (buffer.length() != 0)
        {
            buffer.append('\n');
        }

        buffer.append(lineText);
    }

    /**
     * Reports a blank hostname, a blank port, and a port that is not an integer in 1..65535.
     */
    private void testMain(StringBuilder buffer)
    {
        if (StringUtils.isBlank(this.settings.getHostname()))
        {
            appendLine(buffer, GHMessages.TcpTransport_noHostnameHasBeenSpecified);
        }
        if (StringUtils.isBlank(this.settings.getPort()))
        {
            appendLine(buffer, GHMessages.IPTransport_noPortNum);
        }
        else
        {
            boolean portInvalid = true;
            try
            {
                int port = Integer.parseInt(this.settings.getPort());
                // Example: "0" and "70000" are invalid and "8080" is valid; a parse failure such
                // as "80a" leaves portInvalid at true.
                portInvalid = port < 1 || port > 65535;
            }
            catch (NumberFormatException e)
            {
                // Keep port invalid
            }

            if (portInvalid)
            {
                appendLine(buffer, MessageFormat.format(GHMessages.IPTransport_invalidPort, this.settings.getPort()));
            }
        }
    }

    /**
     * Rejects a half-configured proxy, where only the host or only the port is set. Otherwise it
     * opens a real socket, to the proxy if one is set or to the target if not, and closes it at
     * once.
     */
    private void testClient(StringBuilder buffer)
    {
        String proxyHost = this.settings.getProxyHostname();
        String proxyPort = this.settings.getProxyPort();

        if (StringUtils.isBlank(proxyHost) && StringUtils.isNotBlank(proxyPort) ||
            StringUtils.isNotBlank(proxyHost) && StringUtils.isBlank(proxyPort))
        {
            appendLine(buffer, GHMessages.TcpTransport_proxyNeedsBothHostAndPort);
        }
        else
        {
            // An unparsable or missing port comes back as -1; the Socket constructor rejects that
            // with IllegalArgumentException, which the catch below reports.
            int clientPort = getClientPort();
            String clientHost = getClientHostname();

            try (Socket s = new Socket(clientHost, clientPort))
            {
                // only checks that a connection can be opened
            }
            catch(IOException | IllegalArgumentException e)
            {
                appendLine(buffer, MessageFormat.format(GHMessages.TcpTransport_couldNotOpenConnectionTo, clientHost, String.valueOf(clientPort)));
                if (!StringUtils.isBlank(e.getLocalizedMessage()))
                {
                    appendLine(buffer, "    " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Checks that the runtime server port can be bound, using a throwaway ServerSocket that
     * try-with-resources closes. addr starts as "*" so that, with no bind address configured, the
     * error message names all interfaces.
     */
    private void testServer(StringBuilder buffer)
    {
        String addr = "*";
        try (ServerSocket s = new ServerSocket())
        {
            // Only has effect if set before bind; it lets the check succeed on a port still held
            // in TIME_WAIT.
            s.setReuseAddress(true);
            // A non-numeric runtime port throws NumberFormatException, which is a subclass of
            // IllegalArgumentException, so it is reported like a bind failure.
            int port = Integer.parseInt(IpServerSettingsUtils.getRuntimeServerPort(this.settings));

            if (IpServerSettingsUtils.getRuntimeServerBindAddress(this.settings) == null)
            {
                s.bind(new InetSocketAddress(port));
            }
            else
            {
                addr = IpServerSettingsUtils.getRuntimeServerBindAddress(this.settings);
                s.bind(new InetSocketAddress(addr, port));
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            appendLine(buffer, MessageFormat.format(GHMessages.TcpTransport_couldNotBindServerSocketTo, addr, IpServerSettingsUtils.getRuntimeServerPort(this.settings)));
            if (StringUtils.isNotBlank(e.getLocalizedMessage()))
            {
                appendLine(buffer, "    " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public boolean isTestable()
    {
        return true;
    }

    @Override
    public Config saveState(Config factory)
    {
        // Writes the current settings into a new Config obtained from the factory.
        Config config = factory.createNew();
        this.settings.saveState(config);
        return config;
    }

    @Override
    public void restoreState(Config config) throws ConfigException
    {
        if (config == null)
        {
            throw new ConfigException(GHMessages.IPTransport_configParam);
        }
        // An empty config returns without touching any field.
        if (config.isEmpty())
        {
            return;
        }

        this.settings = new TcpTransportSettings(config);

        // Disposed under the same lock that createServerContext uses, so the next ACCEPTOR context
        // comes from a Server built with the new settings.
        synchronized(this)
        {
            if (this.server != null)
            {
                this.server.dispose();
                this.server = null;
            }
        }

        // Builds a packetiser only to read its type name.
        this.packetiserType = A3PacketiserUtils.getFactoryForAllTypes().create(this.settings.getPacketiserConfig()).getPacketiserType();
        this.kerberosSettings = new KerberosSettings(this.settings.getKerberosConfig());
        // Registers the new Kerberos credentials if a manager is already set;
        // setAuthenticationManager covers the case where the manager arrives later.
        addKerberosCredentials();
        this.recordingType = this.settings.getRecordingConfig().getEnum(RecordingMethod.class, "recType", RecordingMethod.getUsersDefault());
    }

    /**
     * The correlated-message argument is not used; the message is sent on the caller's transport
     * context.
     */
    @Override
    public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message cwFirstCorrelatedMessage) throws GHException
    {
        assertNonNullContext(context);
        return doPublish(context.getTransportContext(), message, formatter);
    }

    /**
     * A reply goes out like any publish; receivedMessage is not consulted.
     */
    @Override
    public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws GHException
    {
        return publish(context, replyMessage, formatter, null);
    }

    /**
     * Attaches the reply listener before the request is sent; maxWait is not used here.
     */
    @Override
    public boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter, TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException
    {
        addMessageListener(context, listener, null, replyFormatter);
        return publish(context, message, requestFormatter, null);
    }

    /**
     * Wraps the listener with the given formatter, or raw byte arrays if there is none, registers
     * it on the context and then opens the context. The context must implement IpContextMethods,
     * or the failed cast is reported as a GHException. The map entry and the context registration
     * are made under one lock, so removeMessageListener sees both together.
     */
    @Override
    public void addMessageListener(CallingContext context, TransportListener listener, Config config, MessageFormatter formatter) throws GHException
    {
        if (listener == null)
        {
            throw new GHException(GHMessages.IPTransport_listenerParam);
        }
        assertNonNullContext(context);

        IPMessageListener msgListener = new IPMessageListener(listener, formatter == null ? RawByteArrayMessageFormatter.INSTANCE : formatter, this.getID());

        try
        {
            IpContextMethods ic = (IpContextMethods)context.getTransportContext();
            synchronized (listeners)
            {
                listeners.put(listener, msgListener);
                ic.addIPContextListener(msgListener);
            }
            context.getTransportContext().open();
        }
        catch (ClassCastException e)
        {
            throw new GHException(GHMessages.IPTransport_invalidContext1);
        }
    }

    /**
     * Listeners that were never added are ignored. The map entry is removed before the cast, so it
     * is gone even if the context turns out to be of the wrong type.
     */
    @Override
    public void removeMessageListener(CallingContext context, TransportListener listener) throws GHException
    {
        assertNonNullContext(context);
        synchronized (listeners)
        {
            IPMessageListener msgListener = listeners.remove(listener);
            if (msgListener != null)
            {
                try
                {
                    ((IpContextMethods)context.getTransportContext()).removeIPContextListener(msgListener);
                }
                catch (ClassCastException e)
                {
                    throw new GHException(GHMessages.IPTransport_invalidContext2);
                }
            }
        }
    }

    @Override
    public void setAuthenticationManager(AuthenticationManager manager)
    {
        // Storing the manager and then registering credentials covers a restoreState that ran
        // before any manager was set.
        this.authMgr = manager;
        addKerberosCredentials();
    }

    @Override
    public AuthenticationManager getAuthenticationManager()
    {
        return this.authMgr;
    }

    /**
     * Targets the proxy if one is configured, otherwise the server, and IDN-encodes the host.
     * Because getClientPort returns -1 for a missing or unparsable port, "abc" gives the no-port
     * message, while "0" or "70000" gives the invalid-port message.
     */
    private TransportContext createClientContext() throws GHException
    {
        String hostname = getClientHostname();
        if (StringUtils.isBlank(hostname))
        {
            throw new GHException(GHMessages.TcpTransport_noHostnameHasBeenSpecified);
        }

        int port = getClientPort();
        if (port == -1)
        {
            throw new GHException(GHMessages.IPTransport_noPortNum);
        }
        if (port < 1 || port > 65535)
        {
            throw new GHException(MessageFormat.format(GHMessages.IPTransport_invalidPort, Integer.toString(port)));
        }

        return new TCPClientContext(IDNUtils.encodeHost(hostname), port,
                this.packetiserType, this.settings.getPacketiserConfig(), this.kerberosSettings, this.settings.getClientSocketOptions(), this.settings.getSslConfig(), authMgr, this.settings.getClientGenerateMessageOnDisonnection());
    }

    private TransportContext createServerContext()
    {
        // Locked so that concurrent ACCEPTOR requests share one Server; the context is made
        // under the same lock.
        synchronized(this)
        {
            // The Server is built from the settings in force at the first ACCEPTOR request and
            // reused until reinitialise or restoreState disposes it.
            if (this.server == null)
            {
                this.server = new Server(this.settings, getTransportPortOverride(), getAuthenticationManager());
            }
            return this.server.createContext();
        }
    }

    /**
     * Reads the bound port from the shared Server, so an ACCEPTOR context must have been created
     * first.
     */
    public int getServerPort()
    {
        return this.server.getChannelPort();
    }


    @Override
    public TransportContext createTransportContext(TransportContext.Mode mode) throws GHException
    {
        switch (mode)
        {
            case MESSAGING:
                return createClientContext();
            case ACCEPTOR:
                return createServerContext();
        }

        // Reached only for a mode the switch does not handle.
        throw new GHException("Unknown mode: " + mode);
    }

    @Override
    public void setExternalProxySource(ExternalProxySource externalProxySource)
    {
        this.externalProxySource = ExternalProxySources.copyOf(externalProxySource);
    }

    @Override
    public void addRequestMessageListener(CallingContext context,
            TransportListener listener, Config configuration,
            MessageFormatter formatter) throws GHException
    {
        // Refused when the product runs inside a container; otherwise the base transport handles
        // it.
        if (Product.getProduct().startedFromContainer())
        {
            throw new UnsupportedOperationException(GHMessages.Containerd_transportNotSupported);
        }
        super.addRequestMessageListener(context, listener, configuration, formatter);
    }

    @Override
    public void addMonitor(final String id, final Config config, final MonitorEventListener listener, final DirectionType initialDirection, SecurityContext securityContext) throws EventMonitorException {
        if (Product.getProduct().startedFromContainer()){
            throw new EventMonitorException(id, GHMessages.Containerd_transportNotSupported);
        }
        // After the container check, delegates with no extra proxy condition.
        addMonitor(id, config, listener, (Proxy.Condition) null, securityContext);
    }

    /**
     * Builds a context that watches the configured host and port, and passes its data to the
     * MonitorEventListener as raw byte arrays through IPMonitor and IPMessageListener. The context
     * is stored only after open succeeds, and reusing an id replaces the stored entry. Any
     * Throwable, including a NumberFormatException from a bad port, becomes an
     * EventMonitorException.
     */
    public void addMonitor(final String id, final Config config, final MonitorEventListener listener, final Proxy.Condition additional, SecurityContext securityContext) throws EventMonitorException
    {
        if (!isAvailable())
        {
            throw new EventMonitorException(id, MessageFormat.format(GHMessages.IPTransport_transportNotAvailable, getAvailabilityError()), null);
        }
        try
        {
            TransportListener tml = new IPMonitor(id, listener);
            IPMessageListener msgListener = new IPMessageListener(tml, RawByteArrayMessageFormatter.INSTANCE, this.getID());
            IPContext ic;
            if (this.recordingType == RecordingMethod.PROXY)
            {
                ic = new ExternalProxyContext(listener, IDNUtils.encodeHost(this.settings.getHostname()), Integer.parseInt(this.settings.getPort().trim()), this.packetiserType, this.settings.getPacketiserConfig(), externalProxySource, additional, securityContext, id);
            }
            else
            {
                ic = new PCAPContext(IDNUtils.encodeHost(this.settings.getHostname()), Integer.parseInt(this.settings.getPort().trim()), this.packetiserType, this.settings.getPacketiserConfig());
            }
            ic.addIPContextListener(msgListener);
            ic.open();
            this.monitorContexts.put(id, ic);
        }
        catch (final Throwable ex)
        {
            throw new EventMonitorException(id, GHMessages.IPTransport_unableToStart, ex);
        }
    }

    @Override
    public boolean removeMonitor(final String monitorId) throws EventMonitorException
    {
        // Removing the entry first means a failing close still leaves the id free, and the method
        // still returns true.
        IPContext ctx = this.monitorContexts.remove(monitorId);
        if (ctx != null)
        {
            try
            {
                ctx.close();
            }
            catch (GHException e)
            {
            }
            return true;
        }
        return false;
    }

    @Override
    public String getMonitorSourceType()
    {
        return MONITOR_SOURCE_TYPE;
    }

    /**
     * Listeners count as equal only when both contexts are the same object; the listener configs
     * are ignored.
     */
    @Override
    public boolean messageListenersAreEqual(TransportContext context1, Config listenerConfig1, TransportContext context2, Config listenerConfig2)
    {
        if (context1 == context2)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Adds the transport level Kerberos credentials to the Authentication manager.
     * This is necessary as Kerberos can be used in TCP independently of Transport Authentication. 
     */
    private void addKerberosCredentials()
    {
        // Does nothing until both the manager and the Kerberos settings exist.
        if (this.authMgr != null && this.kerberosSettings != null)
        {
            this.authMgr.getKerberosIdentityManager().addKerberosCredentials(this.kerberosSettings.getKerberosCredentials());
        }
    }

    /**
     * Returns the appropriate port to be used for a client connection (depending on whether a proxy is being used or not)
     * @return the client port
     */
    private int getClientPort()
    {
        // Uses the proxy port when either proxy field is set, otherwise the target port. For
        // example, a proxy host with a blank proxy port keeps that blank value, which fails to
        // parse and gives -1, as does a null port.
        String port = this.settings.getProxyPort();
        if (StringUtils.isBlank(port) && StringUtils.isBlank(this.settings.getProxyHostname()))
        {
            port = this.settings.getPort();
        }

        try
        {
            if (port == null)
            {
                return -1;
            }
            else
            {
                return Integer.parseInt(port.trim());
            }
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /**
     * Returns the appropriate hostname to be used for a client connection (depending on whether a proxy is being used or not)
     */
    private String getClientHostname()
    {
        // Follows the same proxy rule as getClientPort; null becomes "" so callers can test the
        // result with isBlank.
        String hostname = this.settings.getProxyHostname();
        if (StringUtils.isBlank(hostname) && StringUtils.isBlank(this.settings.getProxyPort()))
        {
            hostname = this.settings.getHostname();
        }

        if (hostname != null)
        {
            return hostname.trim();
        }
        else
        {
            return "";
        }
    }

    /**
     * Compiles the message with the given formatter, or raw byte arrays by default; the cast
     * assumes the result is byte[], which is the template's compiled type. prepareContextForSend
     * runs with the header before the bytes are published. The method returns true when it returns
     * at all, and failures surface as exceptions.
     */
    private boolean doPublish(TransportContext context, A3Message message, MessageFormatter formatter) throws GHException
    {
        if (message == null)
        {
            throw new IllegalArgumentException(GHMessages.IPTransport_canNotCallPublish);
        }
        byte[] o = (byte[])message.getCompiled(formatter == null ? RawByteArrayMessageFormatter.INSTANCE : formatter);

        try
        {
            ((IpContextMethods)context).prepareContextForSend(message.getHeader());
            ((IpContextMethods)context).publish(message.getHeader(), o);
            return true;
        }
        catch (ClassCastException e)
        {
            throw new GHException(GHMessages.IPTransport_invalidContext);
        }
    }

    /**
     * Both the calling context and its transport context must be non-null.
     */
    private static void assertNonNullContext(CallingContext cc) throws GHException
    {
        if (cc == null || cc.getTransportContext() == null)
        {
            throw new GHException("TCP Transport operations must be given a context");
        }
    }

}
