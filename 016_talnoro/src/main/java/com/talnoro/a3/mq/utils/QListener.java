/*
 * Runs one background thread per instance that blocks on an MQ queue with an unlimited wait,
 * either taking messages off it or browsing them, and hands each one to the registered
 * MQMessageListeners and then to onMessage. The QFilter is copied into the get options and into
 * every fresh message so the queue manager returns only matching messages. The expected order is
 * construct (which may open a managed queue through the transport), setFilter, add listeners, then
 * start. stopListening clears the volatile flag, destroys the listeners and interrupts the thread;
 * when the loop ends the thread closes the queue and calls shutdown.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.pooling.Queue;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Queue listener is an expensive transaction type; a single thread is run for
 * each listener. The thread is stopped when stopListening is called. This
 * method is important for clean up.
 */
public class QListener {

	/**
	 * IQRecv lets the recvMode field hold these public modes as well as the private BROWSE_NEXT
	 * marker.
	 */
	public static enum QRecv implements IQRecv {

		/**
		 * Messages received are removed from the queue.
		 */
		GET,

		/**
		 * Messages are browsed. They may not be retrieved again.
		 */
		BROWSE
	}
	
	private interface IQRecv {	}

	private static final Logger LOG = Logger.getLogger(QListener.class.getName());

	/**
	 * Chooses the transport's browse or read open options by mode, and wraps an MQException in a
	 * GHException carrying the mapped error text.
	 */
	private static Queue getQueue(MQTransport transport, String qProxyName, QRecv recvMode) throws GHException {
		try {
			return transport.getManagedQueue(qProxyName, (QRecv.BROWSE == recvMode) ? transport.getQOBrowse()  : transport.getQORead());
		} catch (MQException e) {
			throw new GHException("Error accessing queue (" + qProxyName + "): " + MQErrorMapper.map(e), e);
		}
	}
	
	/**
	 * run stores this marker in recvMode after the first browse, so later iterations no longer
	 * equal BROWSE and keep the browse-next options instead of resetting them.
	 */
	private static final IQRecv BROWSE_NEXT = new IQRecv() { };

	private Thread runThread;
	private IQRecv recvMode;

	/**
	 * Blank by default, so it matches anything. run reads the match options once but reads the IDs
	 * on every iteration, so the filter should be set before start.
	 */
	private QFilter filter = QFilter.createBlankFilter();

	/** Accessed from various threads */
	private volatile boolean listening = true;
	
	/**
	 * Closed and set to null in run's finally block once the loop ends.
	 */
	private Queue queue;
	private final String qName;
	private final MQTransport transport;
	/**
	 * A copy-on-write list lets the listening thread iterate while other threads add or remove
	 * listeners, without a ConcurrentModificationException.
	 */
	private final List<MQMessageListener> messageListeners = new CopyOnWriteArrayList<MQMessageListener>();
	
	private final QListenerShutdownStrategy shutdownStrategy;
	/**
	 * Non-null only through the dynamic-queue constructor; shutdown closes and disconnects it.
	 */
	private final MQQueueManager listenQueueManager;

	/**
	 * Read once from the transport. When it is true, each received message is replaced through
	 * OriginalQueuePropertyExtractor before dispatch.
	 */
	private boolean isZos = false;
	/**
	 * @param transport
	 *            the transport that this queue will use (must be non null).
	 * @param qName
	 *            the qname used to look up the queue (must be non null).
	 * @param recvMode
	 *            get or browse (get will not leave the message on the queue,
	 *            whereas browse will).
	 * @param mel
	 *            a listener to monitor events that are publised.
	 * @throws GHException
	 */
	public QListener(MQTransport transport, String qName, QRecv recvMode, MonitorEventListener mel) throws GHException {
		this(transport, qName, qName, recvMode, null, mel);
	}
	
	/**
	 * @param transport
	 *            The transport that this queue will use (must be non null).
	 * @param qName
	 *            The qname used to look up the queue (must be non null).
	 * @param qProxyName
	 *            The name of the queue proxy to open.
	 * @param recvMode
	 *            get or browse (get will not leave the message on the queue,
	 *            whereas browse will).
	 * @param shutdownStrategy
	 *            A QListenerShutDownStrategy that defines additional tasks on
	 *            shutdown.
	 * @param mel
	 *            a listener to monitor events that are published
	 * @throws GHException
	 *             if the queue can't be accessed
	 */
	public QListener(MQTransport transport, String qName, String qProxyName, QRecv recvMode, QListenerShutdownStrategy shutdownStrategy, MonitorEventListener mel) throws GHException {
		// getQueue runs before delegation, so a queue that cannot be opened throws GHException and
		// no listener is built.
		this(transport, qName, getQueue(transport, qProxyName, recvMode), recvMode, shutdownStrategy);
	}

	/**
	 *Call this version of the constructor if you want to declare the
	 * proxy queue to use.
	 * 
	 * @param transport
	 *            the transport that this queue will use (must be non null).
	 * @param qName
	 *            the qname used to look up the queue (must be non null).
	 * @param proxyQueue
	 *            the proxy queue you want use to listen to messages on.
	 * @param recvMode
	 *            get or browse (get will not leave the message on the queue,
	 *            whereas browse will).
	 * @param shutdownStrategy
	 */
	public QListener(MQTransport transport, String qName, Queue proxyQueue, QRecv recvMode, QListenerShutdownStrategy shutdownStrategy) {
		this(transport, qName, proxyQueue, recvMode, shutdownStrategy, null);
	}


	/**Use this constructor to instantiate
	 * a QListener with a dynamic queue.
	 * @param transport
	 *            the transport that this queue will use (must be non null).
	 * @param qName
	 *            the qname used to look up the queue (must be non null).
	 * @param recvMode
	 *            get or browse (get will not leave the message on the queue,
	 *            whereas browse will).
	 *            @param dynamicQueueManager
	 */
	public QListener(MQTransport transport, String qName, QRecv recvMode, MQQueueManager dynamicQueueManager, Queue dynamicQueue) {
		// Passing the dynamic manager here makes shutdown close and disconnect it when the
		// listening thread ends.
		this(transport, qName, dynamicQueue, recvMode, null, dynamicQueueManager);
	}

	/**
	 * Every constructor ends here. It only stores fields and opens nothing, and the transport must
	 * be non-null because isZos is read from it.
	 */
	private QListener(MQTransport transport, String qName, Queue proxyQueue, QRecv recvMode, QListenerShutdownStrategy shutdownStrategy, MQQueueManager listenQueueManager) {
		this.recvMode = recvMode;
		this.qName = qName;
		this.transport = transport;

		this.queue = proxyQueue;
		this.shutdownStrategy = shutdownStrategy;
		this.listenQueueManager=listenQueueManager;
		this.isZos = transport.isZos();
	}


	public void addMessageListener( MQMessageListener listener ) throws GHException {
		// Adding after stopListening is refused, since such a listener would never be called or
		// destroyed.
		if( !isListening() ) {
			throw new GHException( "The listener is not listening. " );
		}

		this.messageListeners.add( listener );
	}

	public void removeMessageListener( MQMessageListener listener ) {
		// Removing the last listener stops this QListener for good, even if it was never started.
		this.messageListeners.remove( listener );
		if ( this.messageListeners.isEmpty() ) {
			// listeners have been cleared out so we should make sure the we have
			// ceased listening and stop until someone adds an appropriate task
			this.stopListening();
		}
	}

	/**
	 * <p>
	 * Filters are optional, but can be used to filter out events of no interest
	 * to the listener. By default, the filter is matched against anything, ie
	 * is not used.
	 * </p>
	 * 
	 * @param filter
	 *            the filter (must be non null).
	 */
	public final void setFilter(QFilter filter) {
		if (filter == null) {
			throw new IllegalArgumentException("@filter must be non null.");
		}

		this.filter = filter;
	}

	public final void setSubQmgr(String subQmgr) {
		this.subscribeQmgr = subQmgr;
	}
	private String subscribeQmgr;

	/**
	 * @return the queue name supplied as a parameter during creation.
	 */
	public final String getQueueName() {
		return this.qName;
	}

	protected final MQTransport getTransport() {
		return transport;
	}

	public final boolean isListening() {
		return this.listening;
	}

	/**
	 * Called for each received message; subclasses may override.
	 */
	protected void onMessage(MQMessage message) {

	}

	private void fireMessageReceived( MQMessage message ) {
		// Calls the listeners in registration order on the listening thread. An exception from one
		// of them reaches run's generic catch, which ends listening for all of them.
		for( Iterator<MQMessageListener> iter = this.messageListeners.iterator(); iter.hasNext(); ) {
			MQMessageListener element = iter.next();
			element.onMessage( message );
		}
	}
	
	/**
	 * Invokes MQMessageListener.processException on all the registered message listeners
	 * @param e the exception thrown in the listening thread.
	 */
	private void onException( Exception e ) {
		// Called from run's catch blocks just before stopListening, so each listener sees the
		// error before it is destroyed.
		for(Iterator<MQMessageListener> iter = this.messageListeners.iterator(); iter.hasNext(); ) {
			MQMessageListener element = iter.next();
			element.processException( e );
		}
	}

	private void run() {
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// Each get blocks until a message arrives or the call is broken off, for example by the
		// interrupt from stopListening.
		gmo.waitInterval = MQC.MQWI_UNLIMITED;
		if (QRecv.BROWSE == recvMode) {
			gmo.options = transport.getQBrowseFirst() | MQC.MQGMO_WAIT;
		} else {
			gmo.options = transport.getQGetTake() | MQC.MQGMO_WAIT;
		}

		// Captured once, so changing the filter after start does not change which criteria are
		// applied.
		gmo.matchOptions = filter.getMatchOptions();

		try {
			/*
			 * While the Queue has not permenantly failed and the queue has not
			 * stopped listening then loop continuously waiting for messages to
			 * arrive.
			 */
			while ((listening)) {
								
				// A fresh message is made on every pass and seeded with the filter's IDs, because
				// MQ uses these descriptor fields as match input and overwrites them with the
				// received values.
				MQMessage message = new MQMessage();
				message.correlationId = filter.getMatchCorrId();
				message.messageId = filter.getMatchMsgId();
				message.groupId = filter.getMatchGroupId();
				message.messageSequenceNumber = filter.getMatchSeqNum();
				message.offset = filter.getMatchOffset();
				try {

					queue.get(message, gmo);

					if(isZos){
						message = (MQMessage) OriginalQueuePropertyExtractor.getOriginalQFromHeader(message, qName).getSecond();
					}
					
					fireMessageReceived(message);
					onMessage(message);

				} catch (MQException e) {
					// An empty queue is not an error: the loop re-checks the flag and waits again.
					// Any other reason code leaves the loop through the outer catch.
					if (e.reasonCode != MQC.MQRC_NO_MSG_AVAILABLE) {
						throw e;
					}
				}

				// After the first browse attempt (even one that found nothing), the options switch
				// to browse-next so later gets advance the cursor instead of rereading the first
				// message. Changing recvMode makes this switch happen only once.
				if (QRecv.BROWSE == recvMode) {
					gmo.options = transport.getQBrowseNext() | MQC.MQGMO_WAIT;
					recvMode = BROWSE_NEXT;
				}
			}
		} catch (MQException mqe) {
			this.transport.logMessage( "MQ API Error - " + MQErrorMapper.map(mqe));
			onException(mqe);
			stopListening();
		} catch (Exception e) {
			transport.logMessage(e.getMessage());
			onException(e);
			stopListening();
		} finally {
			// Runs on every exit, including a normal exit after stopListening. A failed close is
			// only logged, and shutdown still runs.
			try {
				queue.close();
				queue = null;
			} catch (MQException e) {
				transport.logMessage("Error closing queue. " + MQErrorMapper.map(e));
			}

			shutdown();
		}
	}

	public final synchronized void start() {

		// The name carries the queue name, the queue's toString and the filter's correlation ID in
		// hex; filter is never null, because setFilter rejects null.
		String threadName = "QListener-" + qName + "(" + queue + ")";
		if (filter != null) {
			threadName += " <" + GeneralUtils.toHex(filter.getMatchCorrId()) + ">";
		}

		// A new thread is created on every call.
		this.runThread = new Thread(this::run,threadName);
		runThread.start();
	}

	/**
	 * Stop Listening (returns immediately).
	 */
	public final synchronized void stopListening() {

		// Also reached from the listening thread itself on errors, and from removeMessageListener.
		// Interrupting the thread only helps break a blocking get; the loop actually ends because
		// it checks this flag.
		this.listening = false;
		for (MQMessageListener l : this.messageListeners) {
			l.destroy();
		}

		this.messageListeners.clear();

		if (runThread != null) {
			// Interrupt the thread, hopefully get it unstuck and off the queue.
			this.runThread.interrupt();
		}
	}
	
	/**
	 * Subclasses may override this to perform additional processing necessary on
	 * shutdown. They must call super!
	 */
	protected void shutdown() {
		// Runs on the listening thread after the queue has been closed. Overrides must call super,
		// or the strategy and any dynamic queue manager are skipped.
		if( this.shutdownStrategy != null ) {
			this.shutdownStrategy.doShutdown();
		}
		if( this.listenQueueManager != null ) {
			try {
				this.listenQueueManager.close();
				this.listenQueueManager.disconnect();
			} catch( MQException e ) {
				LOG.log( Level.WARNING, "Failed to close queue manager connection", e );
			}
		}
	}

	public boolean isShutdownWaitRequired() {
		// True whenever a strategy exists, telling callers to poll isShutdownComplete before
		// treating the listener as finished.
		if (this.shutdownStrategy != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return If a {@link QListenerShutdownStrategy} has been defined this
	 *         method returns the result of {@link QListenerShutdownStrategy#isShutdownComplete()},
	 *         otherwise returns <code>true</code>
	 */
	public boolean isShutdownComplete() {
		if (this.shutdownStrategy != null) {
			return this.shutdownStrategy.isShutdownComplete();
		}
		return true;
	}
}
