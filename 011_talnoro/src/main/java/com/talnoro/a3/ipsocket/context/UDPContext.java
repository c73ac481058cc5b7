/*
 * Sends and receives UDP datagrams, either plain or in a multicast group. initialise() binds the
 * socket, joining the group if one is set, and starts a dispatch thread that runs run(). That
 * thread builds a packetiser, feeds it each datagram, and fires every complete message with the
 * Host and Port of the first sender seen. send() targets the default remote endpoint unless the
 * header carries a usable address and port. tearDown() closes the socket and clears m_conn, which
 * ends the receive loop.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.ipsocket.utils.IPClientHeaderMessageUtils;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserListener;
import com.talnoro.config.Config;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class UDPContext extends IPContext implements PacketiserListener, Runnable {

	/**
	 * Shared between the dispatch thread and the callers of send() and tearDown(); a null value
	 * tells the receive loop to stop.
	 */
	private volatile DatagramSocket m_conn = null;
	private Packetiser m_packetiser;
	private Thread m_dispatchThread = null;
	private String m_multicastGroup = null;
	private String m_defaultRemoteAddress = null;
	private int    m_defaultRemotePort = -1;
	/**
	 * Recorded once per run of the dispatch thread, from the first packet that has a sender
	 * address; every later message is reported with this address, even if it came from another
	 * sender.
	 */
	private String m_receivedHostAddr;
	private int    m_receivedPort;

    public UDPContext(String hostName, int connectionPort, String packetiserType, Config packetiserConfig, final String multicastGroup,
    				  final String defaultRemoteAddress, final int defaultRemotePort) {
    	super(hostName, connectionPort, packetiserType, packetiserConfig, null, false);
    	m_multicastGroup = multicastGroup;
    	m_defaultRemoteAddress = defaultRemoteAddress;
    	m_defaultRemotePort = defaultRemotePort;
    }

	@Override
	public void onCompleteMessage(byte[] message, boolean hadBeenFlushed) {
	    Message properties = new DefaultMessage();
	    properties.add(new MessageField("Host", m_receivedHostAddr));
	    // The port is stored as a String field, not as a number.
	    properties.add(new MessageField("Port", String.valueOf(m_receivedPort)));
	    fireOnMessage(message, properties);
	}

	@Override
	public void onInvalidData(String msg, byte[] contents) {
	    fireOnDataError(msg, contents);
	}

	@Override
	public void run() {
		try {
			// The packetiser is rebuilt every time the thread starts, so it follows the current
			// packetiser type and saved state.
			X_initPacketiser();

			m_receivedHostAddr = null;
			m_receivedPort = -1;

			/*
			 * If no packetiser has been specified then no data can be sent so we
			 * can terminate.
			 */
			if(m_packetiser == null) {
				return;
			}

			// A single 1024-byte buffer is reused for every receive. Any part of a datagram beyond
			// that length is lost by DatagramSocket.receive.
			byte[] buffer = new byte[1024];
			// tearDown() nulls m_conn to end the loop. A receive still blocked on the closed
			// socket throws a SocketException, which is logged below.
			DatagramSocket conn;
			while((conn = m_conn) != null) {
			    DatagramPacket pkt = new DatagramPacket(buffer, 0, buffer.length);

			    conn.receive(pkt);

			    if (m_receivedHostAddr == null) {

			    	/*
			    	 * Record the sender's address and port from the first packet
			    	 * that carries a non-null sender address.
			    	 */

		    		InetAddress address = pkt.getAddress();
			    	if (address != null) {
			    		m_receivedHostAddr = address.getHostAddress();
			    		m_receivedPort = pkt.getPort();
			    	}
			    }

				// Only pkt.getLength() bytes are valid; the next receive overwrites the same
				// buffer.
				m_packetiser.processBytes(buffer, pkt.getLength());
			}
		} catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        } catch(Packetiser.PacketiserProcessingException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        }

		DatagramSocket conn = m_conn;
		if (conn != null) {
			conn.close();
		}
	}

    @Override
    protected boolean send(Message headerMessage, byte[] msg) throws GHException {
        try {
            // set up a default location - overwrite it if any are in the header
            InetAddress addr = InetAddress.getByName(getDefaultRemoteAddress());
            int port = getDefaultRemotePort();
            
            // The header overrides the defaults only when both an address and a numeric port are
            // present.
            PairValue<InetAddress, Integer> value = X_getAddressFromHeader(headerMessage);
            if (value != null) {
                addr = value.getFirst();
                port = value.getSecond();
            }
            
            // Now send the packet
            byte bytes[] = msg;
            DatagramPacket pkt = new DatagramPacket(bytes, 0, bytes.length, addr, port);
            m_conn.send(pkt);
            // After a close-on-send, the next initialise() sees the socket closed and binds a new
            // one.
            if(isCloseOnSend(headerMessage)) {
                m_conn.close();
            }
        } catch (final IOException e) {
            throw new GHException(GHMessages.UDPContext_SendMessageFailed + e.getMessage());
        }
        return true;    	
    }
    
    /**
     * The port is read only when the header has an address. A non-numeric port, such as "abc",
     * returns null, so send() falls back to the default endpoint.
     */
    private PairValue<InetAddress, Integer> X_getAddressFromHeader(Message headerMessage) {
        final InetAddress addr = IPClientHeaderMessageUtils.getAddress(headerMessage);
        String portStr = null;
        if (addr != null) {
            portStr = IPClientHeaderMessageUtils.getPort(headerMessage);
        }
        if (addr != null && portStr != null) {
            int port;
            try {
                port = Integer.parseInt(portStr);
            } catch (final NumberFormatException e) {
                return null;
            }
            return PairValue.of(addr, port);
        }
        return null;
    }

	/**
	 * Numbers the dispatch threads of all instances, so each thread gets a distinct name.
	 */
	private static int s_id = 0;
    @Override
    protected void initialise() throws GHException {

    	// Does nothing if a socket is already open; a null or closed socket is bound again.
    	if(m_conn != null && ! m_conn.isClosed() ) {
    		return;
    	}

    	// Waits for a previous dispatch thread to finish, so it cannot close the new socket.
    	if (m_dispatchThread != null && m_dispatchThread != Thread.currentThread()) {
    		try {
    			m_dispatchThread.join();
    		} catch (final InterruptedException e) {
    			Thread.currentThread().interrupt();
    			throw new GHException(GHMessages.UDPContext_CannotCreateClientConnection);
    		}
    	}

        InetAddress addr = null;
        // A blank host name leaves addr null, which binds the wildcard address.
        if (StringUtils.isNotBlank(getHostName())) {
            try {
                addr = InetAddress.getByName(getHostName());
            } catch (final UnknownHostException e) {
                throw new GHException(GHMessages.UDPContext_CannotCreateConnection + getHostName() + GHMessages.UDPContext_UnkownHost);
            }
        }
        
    	try {
            if(StringUtils.isNotBlank(m_multicastGroup)) {
            	SocketAddress sockAddr = new InetSocketAddress(addr, getConnectionPort());
            	MulticastSocket multicastConn = new MulticastSocket(sockAddr);
            	boolean joined = false;
            	try {
                    InetAddress mAddress = InetAddress.getByName(m_multicastGroup);
				    multicastConn.joinGroup(mAddress);
				    joined = true;
            	} finally {
            		if (!joined) {
            			multicastConn.close();
            		}
            	}
				m_conn = multicastConn;
            } else {
            	m_conn = new DatagramSocket(getConnectionPort(), addr);
            }
        } catch(UnknownHostException e) {
            throw new GHException(GHMessages.UDPContext_CannotCreateConnection + m_multicastGroup + "Unkown multicast address.");
        } catch (IOException e) {
            throw new GHException(GHMessages.UDPContext_CannotCreateClientConnection);
        } catch (SecurityException e) {
            throw new GHException(GHMessages.UDPContext_SecurityException + e.getMessage());
		}

    	// A new thread is started only if none is alive; a running thread keeps looping on the new
    	// m_conn.
    	if (m_dispatchThread == null || ! m_dispatchThread.isAlive()) {
    		m_dispatchThread = new Thread(this, "UDP dispatch " + s_id++);
    		m_dispatchThread.start();
    	}
    }

    public String getMulticastGroup() {
    	return m_multicastGroup;
    }

    public String getDefaultRemoteAddress() {
    	return m_defaultRemoteAddress;
    }

    public int getDefaultRemotePort() {
    	return m_defaultRemotePort;
    }

    @Override
    protected void tearDown() throws GHException {
        if (m_dispatchThread != null) {
        	// Interrupting does not unblock a DatagramSocket receive; closing the socket below is
        	// what ends the loop.
        	m_dispatchThread.interrupt();
        }

        if (m_conn != null ) {
            m_conn.close();
            m_conn = null;
        }
    }

    /**
     * Creates the user packetiser. If one has already been created, it is
     * removed as a listener for messages and then re-created using the current
     * packetiser type.
     */
    private void X_initPacketiser() {
        // Detaching the old packetiser stops it from delivering messages to this context after it
        // is replaced; the null check that follows is therefore always true.
        if (m_packetiser != null) {
            m_packetiser.removePacketiserListener(this);
            m_packetiser = null;
        }

        if (m_packetiser == null) {
            m_packetiser = A3PacketiserUtils.getFactoryForAllTypes().create(getPacketiserType(), savePacketiserState());
            m_packetiser.addPacketiserListener(this);
        }
    }
}
