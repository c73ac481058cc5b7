/*
 * Serves a TCP port and sends each outgoing message to the clients it has accepted. prepare()
 * opens the shared ReferenceCountedTCPServer, using an SSL server socket factory when the
 * configuration asks for one. initialise() then blocks until one client connects and hands that
 * socket to an IPTransportWorker, which registers it in m_cache. send() writes the same bytes to
 * every socket in the cache through processSocket. tearDown() drains and closes the cache, then
 * closes the server. Optional connection and disconnection events are fired as messages with an
 * empty payload.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.kerberos.KerberosSettings;
import com.talnoro.a3.ipsocket.server.IPTransportSocketCache;
import com.talnoro.a3.ipsocket.server.IPTransportWorker;
import com.talnoro.a3.ipsocket.server.ReferenceCountedTCPServer;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsUtils;
import com.talnoro.tcpserver.TCPSocketCache;
import com.talnoro.tcpserver.TCPSocketWrapper;
import com.talnoro.utils.BlockingQueue;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.GHException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Context for the transport to act as a TCP/IP server.
 */
public class TCPServerContext extends IPContext implements TCPSocketCache.SocketProcessor {
    /**
     * Shared, reference-counted listener; this context opens it in prepare() and closes it in
     * tearDown().
     */
    private final ReferenceCountedTCPServer m_server;
    
    // Exception specific to the send of the message
    private class SendException extends RuntimeException {
        private static final long serialVersionUID = -4600922237769433843L;

        /**
         * Unchecked so it can leave the processSocket callback, which cannot throw a checked
         * exception; send() turns it back into a GHException.
         */
        SendException(final String msg) {
            super(msg);
        }
    }
    
    /**
     * Becomes true only after a client has been accepted, so tearDown() touches the socket cache
     * only once a worker may have used it.
     */
    private boolean m_initialised = false;
    
    /**
     * Created once in the constructor so that cancelOpen() can cancel the same key that a blocked
     * accept() in initialise() is waiting on.
     */
    private BlockingQueue.DequeueKey m_acceptCancelKey = null;
    
    private final IPTransportSocketCache m_cache = new IPTransportSocketCache();
    /**
     * True while the server is open; tearDown() resets it so a later prepare() opens the server
     * again.
     */
    private boolean m_prepared = false;
    
    private final Config m_config;
    private final AuthenticationManager m_authMgr;
    
    /**
     * Stays null unless SSL is enabled in the configuration; it is passed to m_server.open() as it
     * is.
     */
    private SSLServerSocketFactory m_sslServerSocketFactory;
    
    private final SocketOptions m_postAcceptSocketOptions;
    
    private final boolean m_generateConnectionEvent;
    private final boolean m_generateDisconnectionEvent;
    
    private final boolean m_usingMessageTypes;
    
    /**
     * The closeOnSend constructor: the connection event comes from the "evtOnConnection" config
     * key (default false), and there are no disconnection events, no typed headers and no
     * post-accept socket options.
     */
    public TCPServerContext( final String hostName, final int connectionPort, final String packetiserType, final Config packetiserConfig, final KerberosSettings krbSettings,
                             final ReferenceCountedTCPServer server, final boolean closeOnSend, final Config config, final AuthenticationManager authenticationManager) {
        super(hostName, connectionPort, packetiserType, packetiserConfig, krbSettings, closeOnSend);
        m_server = server;
        m_acceptCancelKey = m_server.createAcceptKey();
        m_config = config;
        m_authMgr = authenticationManager;
        m_postAcceptSocketOptions = null;
        m_generateConnectionEvent = config.getBoolean( "evtOnConnection", false );
        m_generateDisconnectionEvent = false;
        m_usingMessageTypes = false;
    }

    /**
     * This constructor turns on message types, so connection and disconnection events carry
     * TcpMessageType headers, and the caller decides whether each event is raised.
     */
    public TCPServerContext( final String hostName, final int connectionPort, final String packetiserType, final Config packetiserConfig,
                             final KerberosSettings krbSettings, final ReferenceCountedTCPServer server, final Config config,
                             final AuthenticationManager authenticationManager, final SocketOptions postAcceptSocketOptions,
                             final boolean generateMessageOnConnection, final boolean generateMessageOnDisconnection ) {

        super(hostName, connectionPort, packetiserType, packetiserConfig, krbSettings);
        m_server = server;
        m_acceptCancelKey = m_server.createAcceptKey();
        m_config = config;
        m_authMgr = authenticationManager;
        m_postAcceptSocketOptions = postAcceptSocketOptions;
        m_generateConnectionEvent = generateMessageOnConnection;
        m_generateDisconnectionEvent = generateMessageOnDisconnection;
        m_usingMessageTypes = true;
    }

    @Override
    public boolean processSocket(final String key, final TCPSocketWrapper sw, final Object data) {
        // Dispatched wrappers are skipped. The cast relies on send() always passing a PairValue of
        // header and bytes. The method returns false for every socket.
        if (!sw.isDispatched()) {
            @SuppressWarnings("unchecked")
            PairValue<Message, byte[]> msgData = (PairValue<Message, byte[]>) data;
            try {
                DataOutputStream dos = new DataOutputStream(sw.getSocket().getOutputStream());
                dos.write(msgData.getSecond());
                dos.flush();
                // The flush comes first so the bytes are written before the stream and the socket
                // are closed.
                if(isCloseOnSend(msgData.getFirst())) {
                    dos.close();
                    sw.getSocket().close();
                }
            } catch (final IOException e) {
                throw new SendException("Sending of message failed: " + e.getMessage());
            }           
        }
        return false;
    }
    
    @Override
    protected boolean send(Message headerMessage, byte[] msg) throws GHException {
        try {
            // Every socket in the cache gets the same bytes. If no client is connected, nothing is
            // written and true is still returned.
            m_cache.processSockets(this, PairValue.of(headerMessage, msg));
        } catch (final SendException ex) {
            throw new GHException(ex.getMessage());
        }
        return true;
    }
     
    @Override
    public synchronized void prepare() throws GHException {
        // Synchronized and idempotent: once the server is open, later calls do nothing.
        if ( !m_prepared ) {
            
            // The configuration could be unset
            if ( m_config != null && m_authMgr != null ) {
                final SslSettings sslSettings = new SslSettings();
                sslSettings.restoreState( m_config );
                
                if ( sslSettings.isUseSsl() ) {
                    final SSLContext context = SslSettingsUtils.createServerContext( m_authMgr, sslSettings );
                    m_sslServerSocketFactory = context.getServerSocketFactory();
                }
            }
            
            try {
                m_server.open(m_sslServerSocketFactory);
                // Set only after open() succeeds, so a failed open can be retried by calling
                // prepare() again.
                m_prepared = true;
            } catch (final IOException e) {
                throw new GHException("Could not open socket: " + e.toString());
            }
        }
    }
    
    /**
     * Initialising blocks listening for the Accept.
     */
    @Override
    protected synchronized void initialise() throws GHException {
        if (!m_initialised) {
            prepare();
            
            if (m_kerberosSettings != null && m_kerberosSettings.isEnabled()) {
                throw new GHException("Kerberos for TCP Servers is not supported.");
            }    
            
            try {
                // Blocks while holding this object's lock until a client connects or the accept
                // key is cancelled.
                Socket clientConnection = m_server.accept(m_acceptCancelKey);
                
                // apply post-accept socket options if necessary
                if(m_postAcceptSocketOptions != null) {
                    try {
                        m_postAcceptSocketOptions.apply(clientConnection);
                    } catch(SocketException se) {
                        try {
                            clientConnection.close();
                        } catch (final IOException closeEx) {
                            se.addSuppressed(closeEx);
                        }
                        throw new GHException("Failed to apply socket options to accepted connection", se);
                    }
                }
                // Set before the worker starts, so tearDown() drains the cache even if execute()
                // fails.
                m_initialised = true;
                
                IPTransportWorker worker = getTransportWorker();
                worker.execute(clientConnection, m_cache, -1L);
                
            } catch (final InterruptedException e) {
                try {
                    // On interrupt, the server is closed through tearDown(); any failure there is
                    // only logged so that the interrupt is still reported to the caller.
                    tearDown();
                } catch(GHException ghe) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to close context on interrupt", ghe);
                }
                throw new GHException("Accept interrupted");
            }
        }
    }
    
    /**
     * Cancel opening (interrupt the accept) if it is in progress.
     */
    @Override
    public void cancelOpen() {
        // Not synchronized on purpose: initialise() holds the lock while it is blocked in
        // accept(), so a synchronized cancel would wait for the very call it is meant to stop.
        m_acceptCancelKey.cancel();
    }
    
    @Override
    protected synchronized void tearDown() throws GHException {
        if (m_initialised) {
            // Drains the cache before closing it.
            m_cache.drain();
            m_cache.close();
        }
        
        if (m_prepared) {
            // Cleared before close(), so a close that throws is not tried a second time.
            m_prepared = false;
            try {
                m_server.close();
            } catch (final IOException ex) {
                throw new GHException(ex.getMessage());
            }
        }
    }
    
    /**
     * Creates a worker that fires a connection event when it starts, if
     * connection events are enabled.
     */
    public IPTransportWorker getTransportWorker() {
        // Each worker gets a new packetiser built from the type and saved state of this context,
        // so workers share no parsing state.
        return new IPTransportWorker( A3PacketiserUtils.getFactoryForAllTypes().create(getPacketiserType(), savePacketiserState()), this) {
            @Override
            protected void workerStarted() {
                super.workerStarted();
                // The connection event has an empty payload. With message types it carries a
                // header whose type is 100; otherwise the header is null.
                if (TCPServerContext.this.m_generateConnectionEvent) {
                    if (TCPServerContext.this.isUsingMessageTypes()) {
                        // connect
                        TCPServerContext.this.fireOnMessage(new byte[0],TcpMessageType.createConnectionHeader());
                    } else {
                        TCPServerContext.this.fireOnMessage(new byte[0],null);
                    }
                }
            }
        };
    }
    
    @Override
    protected boolean isUsingMessageTypes() {
        return m_usingMessageTypes;
    }

    @Override
    public void socketClosed() {
        // The disconnection event is fired before the base class handles the closed socket.
        if (m_generateDisconnectionEvent) {
            // disconnect
            fireOnMessage(new byte[0],TcpMessageType.createDisconnectHeader());
        }    
        super.socketClosed();
    }
}
