/*
 * Implements a UDP transport that sends and receives byte-array messages in either unicast or
 * multicast mode, as chosen by UdpTransportSettings loaded from a Config. The constructor loads
 * those settings through restoreState, and every other method reads that one settings object.
 * createTransportContext builds a client context for messaging or a server context for accepting,
 * each split by mode. publish and receive cast the calling context's transport context to
 * UdpTransportContext and delegate to its send and receive. testTransport checks ports, addresses
 * and buffer sizes, collecting error messages in one shared buffer.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.a3.a3core.StubPortProvider;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.ipsocket.context.UdpClientContext;
import com.talnoro.a3.ipsocket.context.UdpMulticastClientContext;
import com.talnoro.a3.ipsocket.context.UdpMulticastServerContext;
import com.talnoro.a3.ipsocket.context.UdpServerContext;
import com.talnoro.a3.ipsocket.context.UdpTransportContext;
import com.talnoro.a3.ipsocket.utils.IpServerSettingsUtils;
import com.talnoro.a3.ipsocket.utils.UdpMode;
import com.talnoro.a3.ipsocket.utils.UdpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.licence.Product;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.Wait;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.net.TestConnectionDiagnosticTool;
import com.talnoro.utils.throwable.GHException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class UdpTransport extends DefaultTransport
        implements StubPortProvider {

    private static final Logger LOG = Logger.getLogger(UdpTransport.class.getName());

    /**
     * Replaced as a whole by each restoreState call, and nothing else assigns it.
     */
    private UdpTransportSettings settings;

    public UdpTransport( Config config ) throws ConfigException {
        restoreState( config );
    }

    /**
     * Success is judged by the buffer still being empty after all checks, so the caller must pass
     * in an empty buffer. An unknown mode returns false at once and skips the buffer-size checks
     * and the diagnostics.
     */
    @Override
    public boolean testTransport(StringBuilder buffer) {
        switch (settings.getUdpMode()) {
        case UNICAST: testUnicast(buffer); break;
        case MULTICAST: testMulticast(buffer); break;
        default:
            buffer.append("Unknown UDP Mode: ");
            buffer.append(String.valueOf(settings.getUdpMode()));
            return false;
        }

        bufferSizeTest(buffer, settings.getClientSendBufferSize());
        bufferSizeTest(buffer, settings.getClientReceiveBufferSize());

        // Diagnostics run only when at least one check failed, and they always target the
        // configured hostname, even in multicast mode.
        boolean ret = (buffer.length() == 0);
        if (!ret) {
            TestConnectionDiagnosticTool.carryOutDiagnostics( settings.getHostname(), buffer);
        }
        return ret;
    }

    @Override
    public boolean isTestable() {
        return true;
    }

    /**
     * When started from a container this throws UnsupportedOperationException instead of returning
     * false; otherwise it always reports true.
     */
    @Override
    public boolean isAvailable() {
        if( Product.getProduct().startedFromContainer() ) {
            throw new UnsupportedOperationException( GHMessages.Containerd_transportNotSupported );
        }
        return true;
    }

    @Override
    public void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration,
    		MessageFormatter formatter) throws GHException {
        // Applies the same container check as isAvailable before the base class registers the
        // listener.
        if( Product.getProduct().startedFromContainer() ) {
            throw new UnsupportedOperationException( GHMessages.Containerd_transportNotSupported );
        }
        super.addRequestMessageListener(context, listener, configuration, formatter);
    }

    /**
     * Puts a newline only between messages, so errors A then B give A, a newline, then B, with no
     * leading or trailing newline.
     */
    private static void appendToBuffer(StringBuilder buffer, String msg) {
        if (buffer.length() != 0) {
            buffer.append('\n');
        }
        buffer.append(msg);
    }

    private void testUnicast(StringBuilder builder) {
        portTest(builder, settings.getPort());
        addressTest(builder, settings.getHostname());
    }

    private void testMulticast(StringBuilder builder) {
        portTest(builder, settings.getMulticastPort());
        // A null group means the name did not resolve, and that error is already recorded, so the
        // multicast check is skipped to avoid a second message.
        InetAddress group = addressTest(builder, settings.getMulticastGroup());
        if (group != null && !group.isMulticastAddress()) {
            appendToBuffer(
                    builder,
                    MessageFormat.format(
                            GHMessages.UdpTransport_notMulticastAddress,
                            settings.getMulticastGroup()));
        }
    }

    private void portTest(StringBuilder builder, String port) {
        try {
            // The parsed value is discarded; only the GHException thrown for an unusable port
            // matters here.
            getPort(port);
        } catch (GHException ghe) {
            appendToBuffer(builder, ghe.getMessage());
        }
    }

    private InetAddress addressTest(StringBuilder builder, String address) {
        try {
            // The address is trimmed first so surrounding spaces in the settings do not fail the
            // lookup; a hostname is resolved through the platform resolver.
            return InetAddress.getByName(address.trim());
        } catch (UnknownHostException e) {
            appendToBuffer(builder,
                    MessageFormat.format(GHMessages.UdpTransport_couldNotResolveAddress,
                            address,
                            e.getLocalizedMessage()));
            return null;
        }
    }

    /**
     * A blank size counts as unset and passes. Any other value is parsed with the same routine
     * used for ports, and a negative result is reported as an invalid size.
     */
    private void bufferSizeTest(StringBuilder builder, String size) {
        if (StringUtils.isBlank(size)) {
            return;
        }

        if (IpServerSettingsUtils.getPort(size) < 0) {
            appendToBuffer(builder,
                    MessageFormat.format(GHMessages.UdpTransport_notValidBufferSize, size));
        }
    }

    @Override
    public Config saveState(Config factory) {
        // Settings are written into a fresh Config created from the factory, not into the factory
        // itself.
        Config config = factory.createNew();
        settings.saveState(config);
        return config;
    }

    @Override
    public void restoreState(Config config) throws ConfigException {
        // A null config is rejected with ConfigException, which also makes the constructor fail,
        // so a constructed transport always has settings.
        if (config == null) {
            throw new ConfigException(GHMessages.IPTransport_configParam);
        }
        this.settings = new UdpTransportSettings(config);
    }

    @Override
    public TransportContext createTransportContext(TransportContext.Mode mode) throws GHException {

        // MESSAGING yields a client context and ACCEPTOR a server context, each unicast or
        // multicast according to the settings; any other mode throws GHException.
        switch (mode) {
        case MESSAGING : return createClientContext();
        case ACCEPTOR : return createServerContext();
        default: throw new GHException("Unknown mode: " + mode);
        }
    }

    @Override
    public boolean hasQueueSemantics( TransportContext context, Config subscribeConfig ) {
    	return true;
    }

    @Override
    public boolean publish(CallingContext context, A3Message message,
            MessageFormatter formatter, A3Message trigger) throws GHException {
        // The trigger message is not used; the outcome depends only on the calling context, the
        // message and the formatter.
        return doPublish(context, message, formatter);
    }

    @Override
    public A3Message receive(CallingContext context, Config configuration,
            MessageFormatter formatter, Wait waitMax) throws GHException, InterruptedException {
        // Fetched outside the try, so a null calling or transport context fails before any cancel
        // action is pushed or popped.
        final UdpTransportContext tc = getUdpTransportContext(context);
        try {
            // If the wait is cancelled, this action closes the context; a failure to close is only
            // logged.
            waitMax.pushCancelAction( new Runnable() {
                @Override
                public void run() {
                    try {
                        tc.close();
                    } catch (GHException ghe) {
                        LOG.log( Level.WARNING, null, ghe );
                    }
                }
            });
            return getUdpTransportContext(context).receive(formatter, waitMax);
        }
        catch (Exception e) {
            // Any exception from pushing the action or receiving is rewrapped as a GHException
            // carrying the cause's localized message.
            throw new GHException(MessageFormat.format(GHMessages.UdpTransport_reveiveFailed, e.getLocalizedMessage()), e);
        }
        finally {
            // Popped in finally so the pushed cancel action is removed whether receive returns or
            // throws.
            waitMax.popCancelAction();
        }
    }

    private boolean doPublish(CallingContext context, A3Message message,
            MessageFormatter formatter) throws GHException {
        try {
            getUdpTransportContext(context).send(getMessageBytes(message, formatter));
            return true;
        }

        catch( ClassCastException e )
        {
            // A ClassCastException here can come from the UDP context cast or from the byte[] cast
            // of the compiled message, and both cases are reported as an invalid context.
            throw new GHException( GHMessages.IPTransport_invalidContext );
        }
        catch (Exception e)
        {
            // Other failures, including the IllegalArgumentException raised for a null message,
            // are rewrapped as GHException.
            throw new GHException(e.getLocalizedMessage(), e);
        }
    }

    private byte[] getMessageBytes(A3Message message,
            MessageFormatter formatter) throws GHException {
        if (message == null) {
            throw new IllegalArgumentException(
                    GHMessages.IPTransport_canNotCallPublish);
        }

        // A null formatter falls back to the raw byte-array formatter. The compiled result is cast
        // to byte[], matching the single compiled type that UdpTransportTemplate declares.
        return (byte[]) message.getCompiled(formatter == null ? RawByteArrayMessageFormatter.INSTANCE : formatter);
    }

    private TransportContext createClientContext() throws GHException {
        if (settings.getUdpMode() == UdpMode.UNICAST) {
            return createUnicastClientContext();
        }
        return createMulticastClientContext();
    }

    private TransportContext createUnicastClientContext() throws GHException {
        // The strict getPort throws GHException for an unusable target port, which stops the
        // context from being created.
        int port = getPort(settings.getPort());

        // Hostname and bind address are trimmed and passed through IDNUtils.encodeHost. The client
        // port falls back to 0 whenever it does not parse, instead of throwing as the target port
        // does.
        return new UdpClientContext(
                IDNUtils.encodeHost(settings.getHostname().trim()),
                port,
                settings.getClientSocketOptions(),
                IDNUtils.encodeHost(settings.getClientBindAddress().trim()),
                getPort(settings.getClientPort(), 0));
    }

    private TransportContext createMulticastClientContext() throws GHException {
        String group = settings.getMulticastGroup().trim();
        int port = getPort(settings.getMulticastPort());
        return new UdpMulticastClientContext(group, port, settings.getMulticastClientSocketOptions());
    }

    private TransportContext createServerContext() throws GHException {
        if (settings.getUdpMode() == UdpMode.UNICAST) {
            return createUnicastServerContext();
        }
        return createMulticastServerContext();
    }

    private TransportContext createUnicastServerContext() throws GHException {
        // The port string comes from getRuntimeServerPort rather than a plain setting, and the
        // parsed number then goes through the base class's getTransportPortOverride.
        String strPort = IpServerSettingsUtils.getRuntimeServerPort(settings);
        int port = getTransportPortOverride(getPort(strPort));
        return new UdpServerContext(
                IpServerSettingsUtils.getRuntimeServerBindAddress(settings),
                port,
                settings.getServerSocketOptions());
    }

    private TransportContext createMulticastServerContext() throws GHException {
        String group = settings.getMulticastGroup().trim();
        // Unlike the unicast server, this reads the multicast port straight from the settings,
        // though it still goes through the port override.
        int port = getTransportPortOverride(getPort(settings.getMulticastPort()));
        return new UdpMulticastServerContext(group, port, settings.getMulticastServerSocketOptions());
    }

    private UdpTransportContext getUdpTransportContext(CallingContext cc) throws GHException {
        if (cc == null) {
            throw new GHException("CallingContext cannot be null");
        }

        TransportContext tc = cc.getTransportContext();
        if (tc == null) {
            throw new GHException("TransportContext cannot be null");
        }

        // The cast is unchecked, so a transport context that is not UDP reaches the caller as a
        // ClassCastException.
        return (UdpTransportContext) tc;
    }

    /**
     * Strict form: the -1 default turns any unusable value into an exception that names the raw
     * string.
     */
    private static int getPort(String strPort) throws GHException {
        int port = getPort(strPort, -1);
        if (port < 0) {
            throw new GHException(MessageFormat.format(GHMessages.IPTransport_invalidPort,strPort));
        }
        return port;
    }

    /**
     * IpServerSettingsUtils.getPort signals a bad value with a negative number, and this maps
     * every negative result to the default; for example, a result of -1 with a default of 0
     * returns 0.
     */
    private static int getPort(String strPort,int defaultValue) throws GHException {
        int port = IpServerSettingsUtils.getPort(strPort);
        if (port<0) {
            return defaultValue;
        }

        return port;
    }

    @Override
    public Port getDesiredStubPort() {
        // Uses the same port sources as the server contexts, but hands Port.valueOf the raw
        // strings with no parsing or override; only the multicast string is trimmed.
        if (settings.getUdpMode() == UdpMode.UNICAST) {
            return Port.valueOf(Port.IpProtocol.UDP, IpServerSettingsUtils.getRuntimeServerPort(settings));
        }
        return Port.valueOf(Port.IpProtocol.UDP, settings.getMulticastPort().trim());
    }
}
