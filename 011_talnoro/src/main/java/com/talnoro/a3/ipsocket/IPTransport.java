/*
 * Implements a TCP or UDP socket transport whose role, protocol, host, port, packetiser and
 * Kerberos settings are all read by restoreState, which the constructor calls. Sending,
 * request/reply and listening each resolve to an IPContext: the caller's transport context when
 * one is given, otherwise a shared context that is created on first use and dropped by
 * reinitialise or the next restoreState. Caller listeners are wrapped in IPMessageListener objects
 * and kept in a map keyed by the original listener, so the same wrapper can be detached later;
 * receive is not supported. TCP servers hold a ReferenceCountedTCPServer created for their port.
 * Event monitors get their own UDP, packet-capture or external-proxy contexts, keyed by monitor
 * id.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.a3utils.ExternalProxySources;
import com.talnoro.a3.a3utils.ExternalProxyUser;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.a3.a3utils.kerberos.KerberosSettings;
import com.talnoro.a3.ipsocket.context.ExternalProxyContext;
import com.talnoro.a3.ipsocket.context.IPContext;
import com.talnoro.a3.ipsocket.context.PCAPContext;
import com.talnoro.a3.ipsocket.context.TCPClientContext;
import com.talnoro.a3.ipsocket.context.TCPServerContext;
import com.talnoro.a3.ipsocket.context.UDPContext;
import com.talnoro.a3.ipsocket.server.ReferenceCountedTCPServer;
import com.talnoro.a3.ipsocket.utils.IPClientHeaderMessageUtils;
import com.talnoro.a3.ipsocket.utils.IPMessageListener;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.Wait;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.net.TestConnectionDiagnosticTool;
import com.talnoro.utils.recording.RecordingMethod;
import com.talnoro.utils.throwable.GHException;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IPTransport
    extends DefaultTransport
    implements  TransportAuthenticationManager, MonitorableEventSource, ExternalProxyUser
{
    /**
     * All configuration is applied through restoreState, so a null config fails construction with
     * a ConfigException and no transport object is returned.
     */
    public IPTransport(Config a_config)
        throws ConfigException
    {
        restoreState(a_config);
    }

    /**
     * Test whether the transport is a server
     *
     * @return true if the transport is configured as server
     */
    public boolean isServer()
    {
        
        // Any connection type other than CLIENT counts as a server; restoreState only ever sets
        // CLIENT or SERVER.
        if ( m_connectionType != CLIENT ) return true;
        else return false;
        
    }// end of isServer()
    
    public int getConnectionType()
    {
        return m_connectionType;
    }
    public int getConnectionProtocol()
    {
        return m_connectionProtocol;
    }
    public String getHostName()
    {
        return m_hostName;
    }
    public int getConnectionPort()
    {
        return m_connectionPort;
    }
    public String getMulticastGroup()
    {
        return m_multicastGroup;
    }
    public String getDefaultRemoteAddress()
    {
        return m_defaultRemoteAddress;
    }
    public int getDefaultRemotePort()
    {
        return m_defaultRemotePort;
    }
    
    public boolean isAvailable()
    {
        return m_available;
    }
    

    /**
     * Two registrations match only when they use the very same context object; the listener
     * configs are not compared, so two null contexts also match.
     */
    public boolean messageListenersAreEqual(
                                            TransportContext a_context1,
                                            Config a_listenerConfig1,
                                            TransportContext a_context2,
                                            Config a_listenerConfig2)
    {

        if (a_context1 == a_context2)
            return true;

        return false;
        
    }

    /**
     * Copies the config last given to restoreState into a_config and returns that same object, so
     * saving reproduces the stored settings rather than the parsed fields.
     */
    public Config saveState(Config a_config)
    {
        m_config.copyTo(a_config);
        return a_config;
    }
    
    /**
     * Builds the role text, then appends host and port when a host is set. Example: SERVER with
     * host "h" and port 8080 gives the server text followed by ", HostName=h:8080"; port -1 drops
     * the ":port" part, and an empty host leaves only the role text.
     */
    public String getDescription()
    {
        
        StringBuffer description = new StringBuffer();
        
        switch (m_connectionType) {
            case CLIENT:
                description.append(GHMessages.IPTransport_client);
                break;
            case SERVER:
                description.append(GHMessages.IPTransport_server);
                break;
            default:
                description.append(GHMessages.IPTransport_unknown);
        }
        
        if ((null != m_hostName) && !( m_hostName.equals("") ))
        {
            description.append (", "+ //$NON-NLS-1$
                  "HostName=" +  //$NON-NLS-1$
                   m_hostName);
            
            if (m_connectionPort != -1)
            {
                description.append (":" + m_connectionPort); //$NON-NLS-1$
            }
        }

        String returnDesc = description.toString();
        if ( returnDesc.startsWith(","))
            returnDesc = returnDesc.substring(1,returnDesc.length()).trim();
        return description.toString();
        
    }
    
    /**
     * Closes and forgets every monitor context, the shared context and any TCP server, ignoring
     * close errors so one failure does not stop the rest. Entries in m_listeners stay; the next
     * contextless call builds a new shared context, and createTransportContext recreates the
     * server.
     */
    public void reinitialise()
    {
        // you need to clean out the ip contexts here
        for (IPContext ctx : m_monitorContexts.values())
        {
            try
            {
                ctx.close();
            }
            catch (GHException gh)
            { }
        }

        m_monitorContexts.clear();
        
        if (m_nullContext != null)
        {
            try
            {
                m_nullContext.close();
            }
            catch (Exception e) {}
        }
        m_nullContext = null;
        if (null != m_server) {
            m_server.dispose();
            m_server = null;
        }
        
    }// end of reinitialise
    
    /**
     * Rereads every setting from a_config. Protocol and connection type must be set first, because
     * they decide which keys are read and whether a server is created, and the port and packetiser
     * must be in place before any context is built.
     */
    public void restoreState(Config a_config)
        throws ConfigException
    {
        
        String type = null;

        if( a_config == null )
        {
            throw new ConfigException(GHMessages.IPTransport_configParam);
        }

        m_config = a_config;
        
        //initialise a few things...
        type = a_config.getString("protocol");
        // The match is exact and case-sensitive: "UDP" selects UDP, while "udp", a missing key or
        // any other value selects TCP.
        if( type != null && type.compareTo("UDP") == 0 )
        {
            m_connectionProtocol = UDP;
        }
        else
        {
            m_connectionProtocol = TCP;
        }

        // Any server from an earlier configuration is disposed before the new settings are read,
        // so a changed port or role does not keep the old server.
        if (null != m_server) {
            m_server.dispose();
            m_server = null;
        }
        
        type = a_config.getString("connection");
        // Only the exact string "Server" makes a server; anything else, including null, makes a
        // client.
        if(type != null && type.compareTo("Server") == 0)
        {
            m_connectionType = SERVER;
        }
        else
        {
            m_connectionType = CLIENT;
        }
                
        
        String portNumber;
        
        // Each protocol reads only its own extra keys, so the fields that belong to the other
        // protocol keep whatever values they had before.
        if( m_connectionProtocol == UDP )
        {
            
            m_hostName = a_config.getString( "hostname",
                                             "" );
            
            portNumber = a_config.getString( "port",
                                             "-1" );
         
            m_multicastGroup = a_config.getString("mGroup",null);
            
            m_defaultRemoteAddress = a_config.getString("remAddress",null);
            
            m_defaultRemotePort = a_config.getInt("remPort",-1);
            
        }
        else
        {
            
            m_hostName = a_config.getString( "hostname",
                                             "" );
            
            portNumber = a_config.getString( "port",
                                             "-1" );
            
            m_keepAlive = a_config.getBoolean("tcpKeepAlive",true);
            m_closeOnSend = a_config.getBoolean("closeConnectionOnSend", false);

            
        }
        
        // An empty port string is treated like a missing key, so "" ends up as port -1.
        if(portNumber.equals(""))
        {
            portNumber = "-1";
        }
        
        try{
            // If parsing fails, as with "abc", m_connectionPort is reset to -1, the field
            // default, and createTransportContext later checks it.
            m_connectionPort = Integer.parseInt(portNumber);
        }
        catch( Exception e ){ m_connectionPort = -1; }
        
        // A TCP server binds to a ReferenceCountedTCPServer for its port.
        if( m_connectionType == SERVER
                && m_connectionProtocol != UDP )
        {
            // The port may be replaced by getTransportPortOverride, and both the server and every
            // later TCPServerContext use that value. A UDP server gets no shared server.
            m_connectionPort = getTransportPortOverride(m_connectionPort);
            m_server = ReferenceCountedTCPServer.create(m_connectionPort, a_config);
        }

        // hasPrepareOnSend records whether the deprecated key is present at all; the packetiser's
        // write setting is only changed when it is, so without the key the packetiser keeps its
        // own setting.
        boolean hasPrepareOnSend = a_config.getParameters_containsKey( PREPARE_SEND );
        boolean depTransportPrepareOnSend = a_config.getBoolean( PREPARE_SEND, false );
        
        Packetiser l_packetiser = A3PacketiserUtils.getFactoryForAllTypes().create( a_config );
        if( l_packetiser != null )
        {
            if (hasPrepareOnSend) {
                List<String> disabledPrepareSendItems = Arrays.asList( "Token" );
                // Example: with prepareSend=true and a Token packetiser, writing is still
                // disabled; with any other packetiser type it is enabled.
                if( disabledPrepareSendItems.contains( l_packetiser.getPacketiserType() ) )
                {
                    depTransportPrepareOnSend = false;
                }
                l_packetiser.setWriteEnabled(depTransportPrepareOnSend);
            }
            
            // Only the packetiser type and its state, saved into a new Config, are kept, and every
            // context is built from these two values. When the factory returns null, both fields
            // keep their earlier values.
            this.m_packetiserType = l_packetiser.getPacketiserType();
            Config l_pacConfig = a_config.createNew();
            l_packetiser.saveState(l_pacConfig);
            this.m_packetiserConfig = l_pacConfig;
        }

        // The shared context was built from the old settings, so it is closed and dropped; the
        // next contextless call creates one from the new settings.
        if( m_nullContext != null )
        {
            try
            {
                m_nullContext.close();
            }
            catch (Exception e) {}
            m_nullContext = null;
        }

        // Kerberos settings come from the "Kerberos" child config and are registered at once with
        // the authentication manager if one is set; setAuthenticationManager repeats this for a
        // manager set later.
        m_kerberosSettings = new KerberosSettings(a_config.getChild("Kerberos"));
        X_addKerberosCredentials();
        
        // The recording method decides in addMonitor whether a TCP monitor uses an external proxy
        // or packet capture; the user's default is used when "recType" is absent.
        m_recordingType = (RecordingMethod) a_config.getEnum( RecordingMethod.class, "recType", RecordingMethod.getUsersDefault() );
        
    }// end of restoreState
    
    /**
     * Sends through the caller's transport context, or through the shared one when a_context or
     * its transport context is null. The correlation message is not used, and the context is
     * always prepared from the message header before sending.
     */
    public boolean publish( CallingContext a_context,
                            A3Message          a_message,
                            MessageFormatter    a_formatter,
                            A3Message          a_correlationMessage)
    
        throws GHException
    {
        
        A3Message l_messageToUse = a_message;
        
        TransportContext l_context = null;

        if( a_context != null )
        {
            l_context = a_context.getTransportContext();
        }
        
        boolean prepareOnSend = true;
        
        return X_publish(l_context, l_messageToUse, a_formatter, prepareOnSend);
        
    }// end of publish
    
    /**
     * Compiles the body with a_format, which defaults to raw bytes, before a context is chosen, so
     * a formatting error is raised before any shared context is created. A null context selects
     * the shared context, created on first use; a context that is not an IPContext becomes a
     * GHException. Returns true whenever it does not throw.
     */
    private boolean X_publish(TransportContext a_context,
                                A3Message a_message,
                                MessageFormatter a_format,
                                boolean a_prepareOnSend)
        throws GHException
    {
        if (a_message == null)
            throw new IllegalArgumentException(GHMessages.IPTransport_canNotCallPublish);
        
        if (a_format == null)
            a_format = new RawByteArrayMessageFormatter();
        
        byte[] l_bodyBytes = (byte[]) a_message.getCompiled(a_format);
        
        try
        {
            // For UDP, createTransportContext stores the shared context itself and returns it, so
            // this assignment writes back the same object.
            if (a_context == null && m_nullContext == null)
                m_nullContext = (IPContext)createTransportContext(TransportContext.Mode.MESSAGING);
            
            IPContext l_ipcontext
            = (a_context == null) ? m_nullContext : (IPContext)a_context;
            
            // sendRequest passes false here because it has already prepared the context before
            // registering its reply listener.
            if( a_prepareOnSend )
            {
                l_ipcontext.prepareContextForSend( a_message.getHeader() );
            }
            
            l_ipcontext.publish(a_message.getHeader(), l_bodyBytes);
            
            return true;
            
        }
        catch (ClassCastException cce)
        {
            throw new GHException(GHMessages.IPTransport_invalidContext);
        }
        
    }// end of X_publish(....)
    
    /**
     * Wraps the caller's listener with the formatter and this transport's id, attaches it to the
     * caller's context or the shared one, and opens that context only after the wrapper is
     * attached.
     */
    public void addMessageListener(CallingContext        a_context,
                                   TransportListener     a_listener,
                                   Config                a_configuration, // ignored for this transport
                                   MessageFormatter      a_formatter)
        
        throws GHException
    {
        if (a_listener == null)
            throw new GHException(GHMessages.IPTransport_listenerParam);
        
        if (a_formatter == null)
            a_formatter = new RawByteArrayMessageFormatter();
        
        IPMessageListener l_msgListener 
                    = new IPMessageListener(a_listener, a_formatter, getID());
        
        try
        {
            if (a_context.getTransportContext() == null && m_nullContext == null)
                m_nullContext = (IPContext)createTransportContext(TransportContext.Mode.MESSAGING);
            
            IPContext l_ic
                = (a_context.getTransportContext() == null) ?
                        m_nullContext : (IPContext)a_context.getTransportContext();
            
            // Keyed by the caller's listener so removeMessageListener can find the wrapper. Adding
            // the same listener again replaces the mapping and detaches the old wrapper from this
            // context.
            IPMessageListener l_oldListener = m_listeners.put(a_listener, l_msgListener);
            if (l_oldListener != null)
                l_ic.removeIPContextListener(l_oldListener);
            
            l_ic.addIPContextListener(l_msgListener);
            
            l_ic.open();
        }
        catch (ClassCastException cce)
        {
            throw new GHException(GHMessages.IPTransport_invalidContext1);
        }
        
    }// end of addMessageListener(....)
    
    /**
     * The wrapper is detached from the context chosen here, so the caller must pass the same
     * context as at registration. The map entry is removed even when no wrapper was found.
     */
    public void removeMessageListener(CallingContext    a_context,
                                      TransportListener a_listener)
        
        throws GHException
    {
        //given the listener get the IPMessageListener...
        IPMessageListener l_msgListener
            = (IPMessageListener)m_listeners.get(a_listener);
        
        if (l_msgListener != null)
        {
            try
            {
                if (a_context.getTransportContext() == null && m_nullContext == null)
                    m_nullContext = (IPContext)createTransportContext(TransportContext.Mode.MESSAGING);
                
                IPContext l_ic
                    = (a_context.getTransportContext() == null) ?
                            m_nullContext : (IPContext)a_context.getTransportContext();
                
                l_ic.removeIPContextListener(l_msgListener);
            }
            catch (ClassCastException cce)
            {
                throw new GHException(GHMessages.IPTransport_invalidContext2);
            }
        }
        
        m_listeners.remove(a_listener);
        
    }// end of removeMessageListener(....)
    
    /**
     * Counts distinct caller listeners, including reply listeners registered by sendRequest.
     */
    public int getListenerCount()
    {
        return m_listeners.size();
    }// end of getListenerCount()
    
    /**
     * Always throws; messages from this transport reach callers only through registered listeners.
     */
    public A3Message receive(CallingContext     a_context,
                             Config             a_configuration, // ignored for this transport
                             MessageFormatter   a_formatter,
                             Wait                 a_maxWait)
        
        throws GHException
    {
        //calls to receive are not supported by this transport...
        
        throw new GHException(GHMessages.IPTransport_receiveCalled);
        
    }// end of receive(....)
    
    /**
     * Validates the port, then builds a context for the configured protocol and role. Only a TCP
     * client may have port -1; for example, a UDP transport or a TCP server with port -1 fails
     * with the no-port message, and port 0 or 70000 fails as outside 1 to 65535.
     */
    public TransportContext createTransportContext( TransportContext.Mode currentContextScope)
        throws GHException
    {


        if (m_connectionPort == -1)
        {
            if (m_connectionProtocol != TCP || m_connectionType != CLIENT)
            {
                throw new GHException(GHMessages.IPTransport_noPortNum);
            }
        }
        else if (m_connectionPort < 1 || m_connectionPort > 65535)
        {
            throw new GHException(MessageFormat.format(GHMessages.IPTransport_invalidPort, Integer.toString(m_connectionPort)));
        }

        switch ( m_connectionProtocol )
        {

            case TCP:

                // Each call returns a new server context, and all of them share m_server.
                if( m_connectionType == SERVER )
                {
                    // Recreate the ReferenceCountedTCPServer for this port if it
                    // was disposed by reinitialise().
                    if (null == m_server) {
                        m_server = ReferenceCountedTCPServer.create(m_connectionPort, m_config);
                    }
                    return new TCPServerContext( IDNUtils.encodeHost(m_hostName),
                                                 m_connectionPort, 
                                                 m_packetiserType, 
                                                 m_packetiserConfig,
                                                 m_kerberosSettings,
                                                 m_server, 
                                                 m_closeOnSend,
                                                 m_config, m_authMgr);
                }
                else
                {
                    // A TCP client gets a new context on each call, and its port may still be -1
                    // here.
                    return new TCPClientContext( IDNUtils.encodeHost(m_hostName), 
                                                 m_connectionPort, 
                                                 m_packetiserType, 
                                                 m_packetiserConfig, 
                                                 m_kerberosSettings,
                                                 m_keepAlive, 
                                                 m_closeOnSend,
                                                 m_config, m_authMgr );
                }

            case UDP:

                // UDP always hands back the single shared context, creating it if needed, so
                // callers and the contextless paths all use the same object.
                if (m_nullContext == null)
                {
                    m_nullContext
                        = new UDPContext( IDNUtils.encodeHost(m_hostName), 
                                          m_connectionPort, 
                                          m_packetiserType, 
                                          m_packetiserConfig,
                                          m_multicastGroup,
                                          m_defaultRemoteAddress,
                                          m_defaultRemotePort);
                }

                return m_nullContext;

            // Not reached with settings from restoreState, which only sets TCP or UDP.
            default:
                return null;

        } // end of switch ()
    
    }// end of createTransportContext() 
    
    /**
     * Copies the host and port recorded in the received message's header into the reply header,
     * then publishes, so the reply is addressed to that host and port.
     */
    public boolean sendReply(CallingContext a_context, A3Message a_replyMessage,
                                A3Message a_receivedMessage, MessageFormatter a_formatter)
        throws GHException
    {
        
        X_copyConnectionHeaderFields(a_replyMessage, a_receivedMessage);
        
        return publish(a_context, a_replyMessage, a_formatter, null);
        
    }// end of sendReply()
    
    /**
     * Prepares the chosen context from the request header, registers the reply listener, and only
     * then publishes with preparation turned off, so the context is ready and the listener
     * attached before the request is sent. When the caller's transport context is null, the shared
     * context is used for all three steps.
     */
    public boolean sendRequest(CallingContext        a_context,
                               A3Message             a_message,
                               MessageFormatter      a_requestFormatter,
                               TransportListener     a_replyListener,
                               MessageFormatter      a_replyFormatter,
                               Wait a_maxWait)
        throws GHException
    {
        // Enqueue the reply listener, in the standard listener structure so the reply can be received.
        
        TransportContext l_context = null;

        if( a_context != null )
        {
            l_context = a_context.getTransportContext();
        }
        
        if (l_context == null && m_nullContext == null)
            m_nullContext = (IPContext)createTransportContext(TransportContext.Mode.MESSAGING);
        ((IPContext)((l_context == null) ? m_nullContext : l_context))
            .prepareContextForSend(a_message.getHeader());
        addMessageListener(a_context, a_replyListener, null, a_replyFormatter);

        return X_publish(l_context, a_message, a_requestFormatter, false);

    }// end of sendRequest(....)
    

    /**
     * Writes the outcome into details. A context that cannot be built, or a client context that
     * fails to open, adds the error and runs connection diagnostics for the host and port.
     * Example: a TCP client with port -1 passes createTransportContext but then fails the
     * host/port check below without trying to connect.
     */
    @Override
    public boolean testTransport(StringBuilder details)
    {
        TransportContext testContext = null;
        // UDP hands back the shared context; one already open is in use and must stay open.
        final boolean l_sharedInUse = m_nullContext != null && m_nullContext.isOpen();
        // l_sharedInUse is taken before this call because for UDP it may create the shared context
        // itself; a shared context created by this test is closed afterwards.
        try
        {
        	testContext = createTransportContext(TransportContext.Mode.MESSAGING);
        }
        catch (GHException ghex)
        {
        	details.append(MessageFormat.format(GHMessages.IPTransport_transportFailed, ghex.getMessage()));
            
            TestConnectionDiagnosticTool.carryOutDiagnostics(getHostName(), 
            		                                         Integer.toString( getConnectionPort() ), 
            		                                         details);
        	return false;
        }
        

        // Only clients try a connection; servers are reported as listening.

        if (!this.isServer())
        {
            if (m_hostName == null || m_hostName.isEmpty() || m_connectionPort < 0)
            {
            	details.append(GHMessages.IPTransport_unableToConnectNoHostPort);
                return false;
            }
            
            try
            {
                // try to open it
                testContext.open();


            }
            catch (GHException ghex)
            {
            	details.append(MessageFormat.format(GHMessages.IPTransport_connectionCouldNotBeMade, ghex.getMessage()));
                TestConnectionDiagnosticTool.carryOutDiagnostics(getHostName(), 
                                                                 Integer.toString(getConnectionPort()), 
                                                                 details);
                return false;
            }
            finally
            {
                try
                {
                    // The test connection is closed, whether it opened or not, unless it is the
                    // shared context and that was already in use; close errors are ignored.
                    if (testContext != m_nullContext || !l_sharedInUse)
                        testContext.close();
                }
                catch (GHException e)
                { }
                
            }
            
    		details.append(MessageFormat.format(GHMessages.IPTransport_successfullyConnected, 
		                                    IDNUtils.decodeHost(this.getHostName()), 
		                                    String.valueOf(this.getConnectionPort())));

            return true;
        }
        
        // Servers report that they are listening on the port without opening the test context.
        details.append(MessageFormat.format(GHMessages.IPTransport_successfullyListened, String.valueOf(this.getConnectionPort())));

        return true;
        
    }
    
    public AuthenticationManager getAuthenticationManager()
    {
        return m_authMgr;
    }
    
    /**
     * Registers this transport's Kerberos credentials with the new manager; TCP contexts built
     * afterwards also receive this manager.
     */
    public void setAuthenticationManager(AuthenticationManager a_manager)
    {
        this.m_authMgr = a_manager;
        
        X_addKerberosCredentials();
    }

    /**
     * m_kerberosSettings is set by restoreState during construction, so it is present whenever
     * this runs; with no manager, nothing is registered.
     */
    private void X_addKerberosCredentials()
    {
        if (m_authMgr != null)
        {
            m_authMgr.getKerberosIdentityManager().addKerberosCredentials((m_kerberosSettings.getKerberosCredentials()));
        }
    }
    
    

    /**
     * Open monitor contexts keyed by monitor id; an entry's context is closed when it is removed,
     * replaced, or cleared by reinitialise.
     */
    private final Map<String, IPContext> m_monitorContexts = new ConcurrentHashMap<String, IPContext>();

    
    /**
     * Drops the direction argument and passes no proxy condition; otherwise the same as the
     * overload below.
     */
    public void addMonitor(String monitorId, Config monitorConfig, MonitorEventListener listener, DirectionType direction, SecurityContext securityContext) throws EventMonitorException
    {
        addMonitor(monitorId, monitorConfig, listener, (Proxy.Condition) null, securityContext);
    }
    
    /**
     * UDP always uses a UDPContext; TCP uses an ExternalProxyContext, which receives the proxy
     * source, condition and security context, when the recording method is PROXY, and a
     * PCAPContext otherwise. The IPMonitor wrapper carries the monitor id, and any failure,
     * including runtime errors, becomes an EventMonitorException for that id.
     */
    public void addMonitor(String monitorId, Config monitorConfig,
                           MonitorEventListener listener, Proxy.Condition condition, SecurityContext securityContext)
            throws EventMonitorException
    {
        //
        // Get the destinations and connect to them...
        //
        
        if (isAvailable() == false)
        {
            throw new EventMonitorException(monitorId, MessageFormat.format(GHMessages.IPTransport_transportNotAvailable, getAvailabilityError()), null);
        }

        try
        {
            TransportListener l_listener = new IPMonitor(monitorId, listener);
            IPMessageListener l_msgListener = new IPMessageListener(l_listener, new RawByteArrayMessageFormatter(), getID());
            IPContext l_ic;

            if (m_connectionProtocol == UDP)
            {
                l_ic =  new UDPContext(m_hostName,
                        m_connectionPort,
                        m_packetiserType,
                        m_packetiserConfig,
                        m_multicastGroup,
                        m_defaultRemoteAddress,
                        m_defaultRemotePort);
            }
            else {

                if( m_recordingType == RecordingMethod.PROXY )
                {
                    l_ic = new ExternalProxyContext( listener, IDNUtils.encodeHost(m_hostName),
                                                      m_connectionPort,
                                                      m_packetiserType,
                                                      m_packetiserConfig,
                                                      m_source,
                                                      condition,
                                                      securityContext,
                                                      monitorId );
                   
                } else {
                    l_ic = new PCAPContext( IDNUtils.encodeHost( m_hostName ), 
                                            m_connectionPort,
                                            m_packetiserType,
                                            m_packetiserConfig);
                }
            } 

            l_ic.addIPContextListener(l_msgListener);
            l_ic.open();

            // The context is stored only after it opens, so a failed start leaves nothing to
            // remove. Reusing an id closes and replaces the earlier context.
            IPContext l_oldContext = m_monitorContexts.put(monitorId, l_ic);
            if (l_oldContext != null)
            {
                try
                {
                    l_oldContext.close();
                }
                catch (GHException gh)
                { }
            }
        }
        catch (Throwable ex)
        {
            throw new EventMonitorException(monitorId, GHMessages.IPTransport_unableToStart, ex);
        }                           
        
    }

    /**
     * Returns true only if a monitor with this id existed; its context is closed with close errors
     * ignored, and an unknown id returns false.
     */
    public boolean removeMonitor(String monitorId) throws EventMonitorException
    {
        IPContext ctx = m_monitorContexts.remove(monitorId);
        if (ctx != null)
        {
            try
            {
                ctx.close();
            }
            catch (GHException gh)
            { }
            
            return true;
            
        }

        return false;
    }
    
    /**
     * Fixed source-type identifier returned by getMonitorSourceType.
     */
    static final String MONITOR_SOURCE_TYPE = "_com.talnoro.ip"; //$NON-NLS-1$
    
    public String getMonitorSourceType() {
        return MONITOR_SOURCE_TYPE;
    }

    private ExternalProxySource m_source;

    /**
     * Stores whatever ExternalProxySources.copyOf returns; addMonitor reads m_source each time it
     * builds a context, so only proxy monitors created after this call use it.
     */
    public void setExternalProxySource( ExternalProxySource a_source )
    {
        m_source = ExternalProxySources.copyOf( a_source );
    }


    /**
     * Host and port are copied only when the source header holds both, and the target gets an
     * empty DefaultMessage header if it has none; otherwise the target is left unchanged.
     */
    private void X_copyConnectionHeaderFields(A3Message a_toMessage, 
                                            A3Message a_fromMessage)
    {
        
        if (a_fromMessage.getHeader() != null)
        {
            String l_host = IPClientHeaderMessageUtils.getHost(a_fromMessage.getHeader());
            String l_port = IPClientHeaderMessageUtils.getPort(a_fromMessage.getHeader());
            
            if (l_host != null && l_port != null)
            {
                if (a_toMessage.getHeader() == null)
                    a_toMessage.setHeader( new DefaultMessage() );
                
                IPClientHeaderMessageUtils.setAddress(a_toMessage.getHeader(), l_host);
                IPClientHeaderMessageUtils.setPort(a_toMessage.getHeader(), l_port);
            }
        }
    }
    

    //===========================================================
    // Constants : Private Static
    //===========================================================
    
    /**
     * Deprecated config key. When present it sets whether the packetiser
     * writes on send; it is always disabled for the Token packetiser.
     */
    @Deprecated
    private static final String PREPARE_SEND = "prepareSend"; //$NON-NLS-1$
    // CONNECTION TYPES...
    
    /**
     *  The type of IP connection, CLIENT or SERVER
     */
    private int m_connectionType = 0;
    
    /**
     * Denotes the type of IP connection as being that of a client; it equals 0, the default of
     * m_connectionType.
     */
    public static final int CLIENT = 0;
    
    /**
     *  Denotes the type of IP connection as being that of a server
     */
    public static final int SERVER = 1;
    
    // PROTOCOL TYPES...
    
    /**
     *  The protocol type, TCP or UDP
     */
    private int m_connectionProtocol = 0;
    
    /**
     * Denotes the protocol type as being UDP.
     */
    public static final int UDP = 1;
    
    /**
     *  Denotes the protocol type as being TCP
     */
    public static final int TCP = 0;
    
    //===========================================================
    // Data : Private Instance
    //===========================================================
    
    /**
     *  The configuration for this object
     */
    private Config m_config = null;
    
    /**
     * Saved packetiser state, set by restoreState only when the packetiser factory returns a
     * packetiser, and passed to every context constructor.
     */
    protected Config m_packetiserConfig = null;
    
    /**
     * Packetiser type name, paired with m_packetiserConfig and set under the same condition.
     */
    protected String m_packetiserType = null;
    
    /**
     *  The name of the host/server for connection.
     *  
     *  Default value = localhost
     */
    protected String  m_hostName = "localhost"; //$NON-NLS-1$
    
    /**
     *  The connections port.
     *  
     *  Default value = -1.
     */
    protected int m_connectionPort = -1;
    
    /** 
     *  KeepAlive mode.
     *  
     *  Default value = true.
     *  
     *  TCP Specific.
     */
    protected boolean m_keepAlive = true;

    /**
     * Read from closeConnectionOnSend for TCP only, and passed to both TCP context types.
     */
    protected boolean m_closeOnSend = false;
    
    /**
     *  The multicast group used in UDP multicasting...
     *  
     *  Default value = null.
     *  
     *  UDP specific.
     */
    protected String m_multicastGroup = null;
    
    /**
     *  The default remote address.
     *  
     *  Default value = null.
     *  
     *  UDP specific.
     */
    protected String m_defaultRemoteAddress = null;
    
    /**
     *  The default remote port.
     *  
     *  Default value = -1.
     *  
     *  UDP specific.
     */
    protected int m_defaultRemotePort = -1;
    
    /**
     * The listeners mapped to specialized TransportListeners
     * that determine the validity of messages...
     */
    protected Map<TransportListener, IPMessageListener> m_listeners = new HashMap<TransportListener, IPMessageListener>(); 
    
    /**
     *   If a contextless publish or a listener is added without a context, this is used.
     */
    private IPContext m_nullContext = null;

    /**
     * Final and always true; isAvailable returns it to addMonitor's check.
     */
    private final boolean m_available = true;

    /**
     * Server shared by TCP server contexts; null for clients and UDP, and after reinitialise until
     * createTransportContext recreates it.
     */
    protected ReferenceCountedTCPServer m_server = null;
    
    /**
     * May be null; passed to TCP contexts and used to register Kerberos credentials.
     */
    private AuthenticationManager m_authMgr;

    /** Settings for Kerberos tokens */
    private KerberosSettings m_kerberosSettings;

    /**
     * Chooses between proxy and packet-capture monitoring for TCP; read from recType by
     * restoreState.
     */
    private RecordingMethod m_recordingType;

    
} // end of IPTransport
