/*
 * Base class for IP socket contexts. It stores the host, port and packetiser settings, decides per
 * message whether to close after sending, and fans incoming data and socket events out to
 * registered listeners. Subclasses supply send, initialise and tearDown. open creates the
 * preparing packetiser once and calls initialise, close calls tearDown, and publish opens,
 * optionally prepares the bytes with the packetiser, then sends. The listener list is the shared
 * lock: registration notifies it, and the fire methods wait on it, up to a configurable time, for
 * a first listener before delivering.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.AbstractTransportContext;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.kerberos.KerberosSettings;
import com.talnoro.a3.ipsocket.utils.TcpHeaderMessageUtils;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ietf.jgss.GSSContext;

/**
 * An abstract IP Context to be used by IP Socket transport.
 *
 */
public abstract class IPContext extends AbstractTransportContext implements IpContextMethods {

	/**
	 * Default strategy for closing the connection after send based on value in the message
	 */
	private static final CloseAfterSendStrategy DYNAMIC_CLOSE_AFTER_SEND = new CloseAfterSendStrategy() {

		// Reads the disconnect-after-send flag from each message's header, so the decision can
		// differ from one send to the next.
		@Override
		public boolean isCloseAfterSend(final Message msg) {
			return TcpHeaderMessageUtils.getDisconnectAfterSend(msg);
		}
	};

	private interface CloseAfterSendStrategy {
		boolean isCloseAfterSend(Message msg);
	}

	/**
	 * Fixed for the lifetime of the context: either a constant from the boolean constructor or the
	 * header-based strategy.
	 */
	private final CloseAfterSendStrategy m_closeAfterSend;

	private String m_hostName = null;
	private int m_connectionPort = -1;
	private String m_packetiserType = null;
	private Config m_packetiserConfig = null;

	private boolean m_isOpen = false;
	/**
	 * Guarded by synchronizing on the list itself, which is also the monitor the fire methods wait
	 * on until a listener arrives.
	 */
	private final List<IPContextListener> m_listeners = new ArrayList<>();

	/**
	 * Created on the first open and reused afterwards; publish uses it to prepare outgoing bytes.
	 */
	protected Packetiser m_packetiserForPreparing;

	protected volatile GSSContext m_gssContext;
	protected final KerberosSettings m_kerberosSettings;

	private final Logger m_logger = Logger.getLogger(getClass().getName());

	/**
	 * Both public constructors delegate here and differ only in the close-after-send strategy.
	 */
	private IPContext(final String hostName, final int connectionPort, final String packetiserType, final Config packetiserConfig, final KerberosSettings krbSettings, final CloseAfterSendStrategy closeAfterSend) {
		m_hostName = hostName;
		m_connectionPort = connectionPort;
		m_packetiserType = packetiserType;
		m_packetiserConfig = packetiserConfig;
		m_closeAfterSend = closeAfterSend;
		m_kerberosSettings = krbSettings;
	}

	/***
	 * Creates a new IP Context using same setting for all sends
	 *
	 * @param hostName
	 *            the host to connect to
	 * @param connectionPort
	 *            target port
	 * @param packetiserType
	 *            packetiser type to be used
	 * @param packetiserConfig
	 *            packetiser configuration to use when sending
	 * @param krbSettings
	 *            Kerberos settings, may be null
	 * @param closeOnSend
	 *            <code>true</code> if the connection is required to be closed
	 *            after each send
	 */
	public IPContext(final String hostName, final int connectionPort, final String packetiserType, final Config packetiserConfig, final KerberosSettings krbSettings, final boolean closeOnSend) {
		// The flag is captured once, so every message gets the same answer regardless of its
		// header.
		this(hostName, connectionPort, packetiserType, packetiserConfig, krbSettings, new CloseAfterSendStrategy() {
			@Override
			public boolean isCloseAfterSend(final Message msg) {
				return closeOnSend;
			}
		});
	}

	/***
	 * Creates a new IP Context using the message header to determine if the
	 * connection is closed after each send
	 *
	 * @param hostName
	 *            the host to connect to
	 * @param connectionPort
	 *            target port
	 * @param packetiserType
	 *            packetiser type to be used
	 * @param packetiserConfig
	 *            packetiser configuration to use when sending
	 * @param krbSettings
	 *            Kerberos settings, may be null
	 */
	public IPContext(final String hostName, final int connectionPort, final String packetiserType, final Config packetiserConfig, final KerberosSettings krbSettings) {
		this(hostName, connectionPort, packetiserType, packetiserConfig,krbSettings, DYNAMIC_CLOSE_AFTER_SEND);
	}


	/**
	 * Add a listener if not already added
	 */
	@Override
	public void addIPContextListener(final IPContextListener listener) {
		synchronized (m_listeners) {
			// contains uses equals, so registering an equal listener twice keeps only one entry.
			// notifyAll wakes every thread waiting in X_waitForListener for a first listener.
			if (!m_listeners.contains(listener)) {
				m_listeners.add(listener);
				m_listeners.notifyAll();
			}
		}
	}

	/**
	 * Remove a listener if it has been added
	 */
	@Override
	public void removeIPContextListener(final IPContextListener listener) {
		synchronized (m_listeners) {
			m_listeners.remove(listener);
		}
	}

	/**
	 * Does this context close the socket after sending the given message?
	 *
	 * @return <code>true</code> if the socket is closed after the send
	 */
	public boolean isCloseOnSend(final Message msg) {
		return m_closeAfterSend.isCloseAfterSend(msg);
	}

	/**
	 * @return Returns the connectionPort.
	 */
	public int getConnectionPort() {
		return m_connectionPort;
	}

	/**
	 * @return the host that this context is connecting/connected to
	 */
	public String getHostName() {
		return m_hostName;
	}

	/**
	 * @return Returns the packetiserType.
	 */
	public String getPacketiserType() {
		return m_packetiserType;
	}

	/**
	 * Save the state of the associated packetiser
	 */
	public Config savePacketiserState() {
		// Returns the packetiser configuration as given at construction; open passes it to the
		// packetiser factory.
		return m_packetiserConfig;
	}

	public void prepare() throws GHException {
		// nothing to do
	}

	/**
	 * Open the connection.
	 *
	 * @throws GHException
	 */
	@Override
	public final synchronized void open() throws GHException {
		// The packetiser is created only on the first open, but initialise runs on every call, and
		// publish calls open each time.
		if (m_packetiserForPreparing == null) {
			m_packetiserForPreparing = A3PacketiserUtils.getFactoryForAllTypes().create(getPacketiserType(), savePacketiserState());
		}

		initialise();
		m_isOpen = true;

	}

	@Override
	public void cancelOpen() {
	}

	/**
	 * Close the connection if it is open.
	 *
	 * @throws GHException
	 */
	@Override
	public final synchronized void close() throws GHException {
		tearDown();
		m_isOpen = false;
	}

	@Override
	public final synchronized void publish(final Message headerMessage, final byte[] rawMessage) throws GHException {
		open();

		// Packetiser preparation is skipped when Kerberos settings are present and enabled, or
		// when the packetiser has writing disabled; in those cases the raw bytes are sent
		// unchanged.
		if (this.m_packetiserForPreparing != null && this.m_packetiserForPreparing.isWriteEnabled() && (this.m_kerberosSettings == null || this.m_kerberosSettings.isEnabled() == false)) {
			try {
				send(headerMessage, m_packetiserForPreparing.prepareMessage(rawMessage, false));
			} catch (Packetiser.PacketiserProcessingException e) {
				// Packetiser failures surface as a GHException wrapping the original cause.
				throw new GHException(e);
			}
		} else {
			send(headerMessage, rawMessage);
		}
	}

	/**
	 *
	 * @param headerMessage
	 *            the header message
	 */
	@Override
	public void prepareContextForSend(final Message headerMessage) throws GHException {
	}

	/**
	 * Send the <code>rawMessage</code>.
	 *
	 * @param headerMessage
	 *            the header message, which is used for routing
	 * @param rawMessage
	 *            the raw message to send
	 * @throws GHException
	 */
	protected abstract boolean send(final Message headerMessage, final byte[] rawMessage) throws GHException;

	/**
	 * Called when it is time to initialise this IP Context.
	 *
	 * @throws GHException
	 */
	protected abstract void initialise() throws GHException;

	/**
	 * Called when it is time to tear down this IP Context.
	 *
	 * @throws GHException
	 */
	protected abstract void tearDown() throws GHException;

	/**
	 * Callers hold the m_listeners lock, which wait releases while blocked. Returns at once if a
	 * listener already exists. Otherwise it waits up to the ghc.tcp.listener.wait system property,
	 * 90000 ms by default, and a value of zero or less means waiting without limit. A non-numeric
	 * property value makes parseLong throw NumberFormatException.
	 */
	private void X_waitForListener() {
		if( m_listeners.size() > 0 ) {
			return;
		}

		long totalWait = Long.parseLong(System.getProperty("ghc.tcp.listener.wait", "90000"));
		long end = -1;

		if( totalWait > 0) {
			// For example, with the default 90000 and a current time of 1000, end is 91000, and
			// the loop gives up once the clock passes that.
			end = System.currentTimeMillis() + totalWait;
		}

		while( m_listeners.size() == 0 && (end == -1 || end > System.currentTimeMillis()) ) {
			try {
				// After an unlimited wait returns, waitFor is negative because end is -1, so the
				// timed wait is skipped and the loop condition is checked again.
				if( end == -1) {
					m_listeners.wait();
				}

				long waitFor = end - System.currentTimeMillis();

				if(waitFor > 0 ) {
					m_listeners.wait(waitFor);
				}
			} catch (InterruptedException e) {
				// An interrupt is logged, the interrupt flag is restored and the wait ends
				// early.
				m_logger.fine("IPContext received interrupt");
				Thread.currentThread().interrupt();
				break;
			}
		}

		if( m_listeners.size() == 0 ) {
			m_logger.warning("No listener added to IPContext within " + totalWait + "ms");
		}
	}

	/**
	 * Logs, at FINEST, each thread in the group with its name, id, priority, state and at most
	 * seven stack frames, then recurses into the subgroups.
	 */
	private static void visit(final ThreadGroup group, final int level, final Logger logger)
	{
	    int numThreads = group.activeCount();
	    // The arrays are twice the active counts because those counts are only estimates.
	    // enumerate returns how many entries it actually filled, and the loop uses that number.
	    Thread[] threads = new Thread[numThreads*2];
	    numThreads = group.enumerate(threads, false);

	    StringBuilder sb = new StringBuilder();
	    for ( int i=0 ; i<numThreads ; i++ )
	    {
	    		Thread thread = threads[i];
	    		sb.append("\n" + thread.getName() + "  [" + thread.getId() + ", " + thread.getPriority() + ", " + thread.getState() + "]\n");
	    		StackTraceElement[] ste = thread.getStackTrace();
	    		for ( int s=0; s < ste.length && s < 7; s++ ) {
	    			sb.append("   " + ste[s].getClassName() + "." + ste[s].getMethodName() + ":" + ste[s].getLineNumber() + "\n");
	    		}
	    }
	    logger.finest(sb.toString());

	    int numGroups = group.activeGroupCount();
	    ThreadGroup[] groups = new ThreadGroup[numGroups*2];
	    numGroups = group.enumerate(groups, false);

	    for ( int i=0 ; i<numGroups ; i++ )
	    {
	        visit(groups[i], level+1, logger);
	    }
	}

	/**
	 * Throw message to listeners.
	 *
	 * @param message
	 * @param properties
	 */
	public final void fireOnMessage(final Object message, final Message properties) {
	    // When message types are in use and no properties are given, a default data header is
	    // substituted; otherwise the properties pass through as given, possibly null.
	    final Message header = (isUsingMessageTypes() && properties == null) ? TcpMessageType.createDataHeader() : properties;
		synchronized (m_listeners) {
			// Delivery runs while holding the list lock, so listeners are called in registration
			// order and none can be added or removed mid-delivery.
			X_waitForListener();

			if( m_listeners.size() != 0) {
				for( int i=0; i < m_listeners.size(); i++ ) {
					m_listeners.get(i).onMessage(message, header);
				}
			} else {
				m_logger.severe("IPContext: No listeners for message so it has been discarded");
				// The thread dump is built only when FINEST logging is on, starting from the
				// topmost thread group found by walking up the parents.
				if (m_logger.isLoggable(Level.FINEST)) {
					// Log the stacks of all threads
					ThreadGroup root = Thread.currentThread().getThreadGroup().getParent();
					while ( root.getParent() != null ) {
					    root = root.getParent();
					}
					visit(root, 0, m_logger);
				}
			}
		}
	}

	/**
	 * Throw error to listeners.
	 *
	 * @param msg
	 * @param contents
	 */
	public final void fireOnDataError(final String msg, final byte[] contents) {
		synchronized (m_listeners) {
			X_waitForListener();

			// Unlike fireOnMessage, the loop below still runs after this warning; with no
			// listeners it does nothing.
			if( m_listeners.size() == 0 ) {
				m_logger.severe("IPContext: No listeners for error message so it has been discarded");
			}

			for( int i=0; i < m_listeners.size(); i++ ) {
				m_listeners.get(i).onDataError(msg, contents);
			}
		}
	}

	/**
	 * Notify listeners that the socket has been closed.
	 */
	public void socketClosed() {
		synchronized (m_listeners) {
			// Open and close notices do not wait for a listener; with none registered they are
			// simply dropped.
			for( int i=0; i < m_listeners.size(); i++ ) {
				m_listeners.get(i).onSocketClose();
			}
		}
	}

	/**
	 * Notify listeners that the socket has been opened.
	 */
	public void socketOpened() {
		synchronized (m_listeners) {
			for( int i=0; i < m_listeners.size(); i++ ) {
				m_listeners.get(i).onSocketOpen();
			}
		}
	}

	public boolean isOpen() {
		return m_isOpen;
	}

	public void addUsage(final TransportContext.Usage usage) {
		// nothing to do
	}

	/**
	 * Returns true if the context is using message types to differentiate messages being sent and received.
	 */
	protected boolean isUsingMessageTypes() {
	    // Subclasses override this to get a default data header for messages fired without
	    // properties.
	    return false;
	}
}
