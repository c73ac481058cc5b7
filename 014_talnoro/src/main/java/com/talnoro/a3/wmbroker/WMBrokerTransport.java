/*
 * Connects to a Broker server lazily: isAvailable creates and connects a BrokerWrapper when none
 * is connected, and restoreState drops the connection so new settings apply. Outgoing messages are
 * compiled by a formatter into a broker event, then published or delivered to one client,
 * depending on the message header. Incoming events go to BrokerListener subscribers held in a
 * shared list; monitors and request/reply exchanges are built on those subscribers. Request/reply
 * work runs on one static thread pool shared by every transport instance, and reply subscribers
 * are also stopped in the background on that pool.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.wmbroker.coder.BrokerEventAccess;
import com.talnoro.a3.wmbroker.coder.DefaultBrokerWrapperFactory;
import com.talnoro.a3.wmbroker.gui.WMBrokerTransportSSLSettings;
import com.talnoro.a3.wmbroker.gui.WMSSLConfigurationComponent;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.licence.Product;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.net.TestConnectionDiagnosticTool;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wm.nls.GHMessages;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WMBrokerTransport extends DefaultTransport implements MonitorableEventSource
{
	/**
	 * Monitors keyed by monitor id. addMonitor and removeMonitor also lock on this map, so
	 * replacing a monitor with the same id happens as one step.
	 */
	private final Map<String, WMBrokerMonitor> m_monitors = new ConcurrentHashMap<String, WMBrokerMonitor>();

	/**
	 * Shared by all instances. The cached pool creates threads on demand and hands tasks over
	 * directly without queueing, so with the cap of 100, a submit while all 100 threads are busy
	 * is rejected by the default handler.
	 */
	private static final ThreadPoolExecutor THREAD_POOL = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	static {
		THREAD_POOL.setMaximumPoolSize(100);
	}

	/**
	 * isAvailable asks this factory for a brand new wrapper on every connection attempt.
	 */
	BrokerWrapperFactory brokerWrapperFactory = new DefaultBrokerWrapperFactory();

	/**
	 * Null until isAvailable connects, and reset to null by restoreState. publish and every
	 * listener start or stop use whatever wrapper is current when they run.
	 */
	BrokerWrapper brokerWrapper = null;
	/**
	 * Created lazily by getListeners; always go through that method rather than reading the field.
	 */
	List<BrokerListener> messageListeners = null;
    private String		 url;
	private String broker;
	private String clientGroup;
	private String clientID;
	private String appName;
	private String basicAuthUsername;
	private String basicAuthPassword;
	private boolean autoReconnect;
	private boolean shareConnection;
	private boolean shareState;
	private boolean enforceOrder;
	private String accessLabelHint;
	private WMBrokerTransportSSLSettings m_sslSettings;

    // Constructor
	public WMBrokerTransport(Config config)
	{
        // Any ConfigException is ignored. Settings read before the failure stay set, and the rest
        // keep their defaults (null or false).
        try {
            restoreState(config);
        } catch (ConfigException e) {}
    }

	/**
	 * Needs a connected brokerWrapper, which a prior isAvailable call supplies. The trigger is not
	 * consulted. Success always returns true; every failure is reported by exception.
	 */
	public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger) throws GHException
	{
        //compile the message to native format
		BrokerEventAccess brokerEvent = compile(message, formatter);
		// These header reads happen before the try block, so a missing "publish" field surfaces as
		// its own GHException and is not wrapped.
		boolean publish = isPublish(message);
		String destClientId = getDestClientId(message);
		try
		{
			// This permission GHException is caught by the catch below and rewrapped. The caller
			// therefore sees a message starting "Failed to send the broker event, ", with the
			// permission text appended.
			if (!brokerWrapper.canPublish(brokerEvent.getTypeName()))
				throw new GHException("The client does not have permission to publish events of type " + brokerEvent.getTypeName());

			// When publish is false, the event goes only to destClientId, which is null if the
			// header has no "destClient" field.
			if(publish)
				brokerWrapper.publish(brokerEvent);
			else
				brokerWrapper.deliver(brokerEvent, destClientId);
		}
		catch (Exception e)
		{
			throw new GHException("Failed to send the broker event, " + e.getMessage(), e);
		}
		return true;
	}

    /**
     * Adds a message listener to the transport. The specified listener will be passed messages that the transport receives.
     * Broker transport can support multiple listeners.
     *
     * @param context
     *            the calling context for the listener
     * @param listener
     *            the listener that is being added
     * @param configuration
     *            the configuration for the listener
     * @param formatter
     *            the formatter that the received messages are to be put through
     */
    public void addMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException
	{
		// The listener is bound to the caller's formatter instance, and this method changes its
		// settings: envelope inclusion and the broker client.
		WMBrokerMessageFormatter brokerMessageFormatter;
        if (listener == null)
            throw new GHException(" Can not call addMessageListener with null listener parameter");
        if (configuration == null)
            throw new GHException(" Configuration parameter is null");
        // A null formatter is replaced by a new broker formatter. Any other non-broker formatter
        // is rejected further down.
        if (formatter == null)
            formatter = new WMBrokerMessageFormatter();
        // The event type is required. Null, empty and whitespace-only values are all rejected.
        String eventType = configuration.getString("eventType", null);
        if (eventType == null || "".equals(eventType.trim()))
            throw new GHException(" No event type was specified.");
        // Envelope fields are left out unless the configuration sets "envelope" to true.
        boolean includEnvFields = configuration.getBoolean("envelope", false);

        if (formatter instanceof WMBrokerMessageFormatter)
        {
            brokerMessageFormatter = (WMBrokerMessageFormatter) formatter;
        }
        else
        {
            throw new GHException("Invalid message formatter specified.");
        }

        brokerMessageFormatter.setIncludeEnvFields(includEnvFields);
        brokerMessageFormatter.setBrokerClient(brokerWrapper);
        // A blank filter is turned into null, so "" and "   " are treated exactly like no filter
        // at all.
        String filter = configuration.getString("filter");
        if (filter != null && "".equals(filter.trim()))
            filter = null;
        // The subscriber is started against the current brokerWrapper, then recorded in the list
        // so that removeMessageListener and disconnect can find it later.
        BrokerListener subscriber = new BrokerListener(this, listener, brokerMessageFormatter, eventType, filter);
        subscriber.start(brokerWrapper);
        synchronized (getListeners())
        {
            getListeners().add(subscriber);
        }
    }

	@Override
	public void removeMessageListener(CallingContext context, TransportListener listener) throws GHException
	{
		// Only the first subscriber whose wrapped listener equals the argument is removed. If the
		// same listener was added twice, one entry stays.
		BrokerListener removed = null;
		synchronized(getListeners())
		{
			Iterator<BrokerListener> iter = getListeners().iterator();
			// Once removed is set, the condition ends the loop before next() can run on the
			// modified Vector; calling next() there would throw ConcurrentModificationException.
			while (iter.hasNext() && removed == null)
			{
				BrokerListener bl = iter.next();
				if (bl.getListener().equals(listener))
				{
					removed = bl;
					getListeners().remove(bl);
				}
			}
		}
		// The subscriber is stopped after the list lock is released, so the list is not held while
		// the broker call runs.
		if (removed != null)
		{
			removed.stop(brokerWrapper);
		}
	}

	/**
	 * The header field must exist and hold a Boolean. A missing field throws GHException, and any
	 * other value type fails the cast.
	 */
	private boolean isPublish(A3Message message) throws GHException
	{
		MessageField publishField = message.getHeader().get("publish");
		if (publishField == null)
			throw new GHException("The publish/deliver field was not specified in the message header.");
		return ((Boolean) publishField.getValue()).booleanValue();
	}

	/**
	 * Reads the reply event type from the request header for the send/receive paths. A missing
	 * field is an error.
	 */
	private String getEventType(A3Message message) throws GHException
	{
		MessageField eventTypeField = message.getHeader().get("eventType");
		if (eventTypeField == null)
			throw new GHException("The event type field was not specified in the message header.");
		return (String) eventTypeField.getValue();
	}

	/**
	 * Decides whether the reply formatter includes envelope fields. The field is mandatory and
	 * must hold a Boolean.
	 */
	private boolean isIncludeEnvFields(A3Message message) throws GHException
	{
		MessageField envField = message.getHeader().get("envelope");
		if (envField == null)
			throw new GHException("The include message envelope field was not specified in the message header.");
		return ((Boolean) envField.getValue()).booleanValue();
	}

	/**
	 * The field itself is mandatory, but its value may be null or blank; both give a null filter.
	 */
	private String getEventFilter(A3Message message) throws GHException
	{
		MessageField filterField = message.getHeader().get("filter");
		if (filterField == null)
			throw new GHException("The event filter field was not specified in the message header.");
		String filter = (String) filterField.getValue();
		if (filter != null && "".equals(filter.trim()))
			filter = null;
		return filter;
	}

	/**
	 * Optional: returns null when the header has no "destClient" field. The value is used only
	 * when delivering rather than publishing.
	 */
	private String getDestClientId(A3Message message) throws GHException
	{
		MessageField f = message.getHeader().get("destClient");
		if (f == null)
			return null;
		return (String) f.getValue();
	}

	private BrokerEventAccess compile(A3Message message, MessageFormatter formatter) throws GHException
	{
		// The formatter must produce a BrokerEventAccess, or the cast throws ClassCastException.
		return (BrokerEventAccess) formatter.compile(message);

	}

	/**
	 * Adds the same header fields that the send paths read, so a received message can be sent back
	 * as is. For example, an event received for type T with no filter comes back with eventType=T,
	 * filter=null, destClient set to this client's ID, envelope matching the formatter, and
	 * publish=true.
	 */
	public A3Message decompile(BrokerEventAccess event, WMBrokerMessageFormatter formatter, String eventType, String eventFilter)
			throws GHException
	{
		A3Message message = formatter.decompile(event);
		message.getHeader().add(new MessageField("eventType", eventType));
		message.getHeader().add(new MessageField("filter", eventFilter));
		message.getHeader().add(new MessageField("destClient", getClientID()));
        message.getHeader().add(new MessageField("envelope", formatter.isIncludeEnvFields()));
        message.getHeader().add(new MessageField("publish", true));
        return message;
    }

    @Override
    public boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage,
            MessageFormatter formatter) throws GHException
    {
        // The received message is not used. Whether the reply is published or delivered depends
        // only on the reply's own header.
        return publish(context, replyMessage, formatter, null);
    }

	/**
	 * Blocks until a reply arrives or timeout milliseconds pass. It returns null on timeout.
	 */
	@Deprecated
	A3Message sendRequest(CallingContext context, A3Message message, MessageFormatter formatter, final long timeout) throws GHException
	{
        if (!(formatter instanceof WMBrokerMessageFormatter))
            throw new GHException(" The reply formatter is of the wrong type.");
        SynchronousSendReceiver sendReceiver = new SynchronousSendReceiver(message, (WMBrokerMessageFormatter) formatter, context, timeout);
        return sendReceiver.sendReceive();
	}

    /**
     * The caller waits only until the request has been published on a pool thread. The reply
     * arrives later through AsynchronousSendReceiver.brokerEventReceived and goes to the listener.
     * maxWait does not take part in this wait.
     */
    @Override
    public boolean sendRequest(CallingContext context, A3Message message, final MessageFormatter requestFormatter,
                               final TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException
    {
        if (!(replyFormatter instanceof WMBrokerMessageFormatter))
            throw new GHException(" The reply formatter is of the wrong type.");
        Callable<Boolean> sendReceiver = new AsynchronousSendReceiver(message, (WMBrokerMessageFormatter) replyFormatter, listener, context, requestFormatter);
        Future<Boolean> future = THREAD_POOL.submit(sendReceiver);
        try
        {
            return future.get();
        }
        catch ( InterruptedException e )
        {
            listener.onMessage(new TransportEvent(this, "The message send/receive was interrupted: " + e.getMessage(), getDisplayName()));
        }
        catch ( ExecutionException e )
        {
            // A GHException thrown inside call() arrives here wrapped in ExecutionException and is
            // reported to the listener rather than thrown.
            listener.onMessage(new TransportEvent(this, "The message send/receive failed: " + e.getMessage(), getDisplayName()));
        }
        return false;
    }

	public boolean testTransport(StringBuilder buffer)
	{
		// A successful check leaves the wrapper connected, so it is disconnected right away. The
		// next isAvailable call then sees it as not connected and reconnects.
		if (isAvailable())
		{
			brokerWrapper.disconnect();
			buffer.append("The connection test was successful.");
			return true;
		}
		else
		{
			buffer.append(getAvailabilityError());
			// Runs the network diagnostics against the configured URL and appends their output to
			// the same buffer.
			TestConnectionDiagnosticTool.carryOutDiagnostics(getURL(), buffer);
			return false;
		}
	}

	@Override
	public boolean isAvailable()
    {
        // The superclass check runs first; if it fails, no connection is attempted.
        if (!super.isAvailable())
        {
            return false;
        }

        // Reconnects only when there is no wrapper or the current one reports it is not connected.
        // A connected wrapper is reused as is.
        if (brokerWrapper == null || !brokerWrapper.isConnected())
        {
            try
            {
                brokerWrapper = brokerWrapperFactory.createBrokerWrapper();
                brokerWrapper.connect(getURL(), getBroker(), getClientID(), getClientGroup(), getAppName(),
                        getAccessLabelHint(), getBasicAuthUsername(), getBasicAuthPassword(), isAutoReconnect(),
                        isShareConnection(), isShareState(), isEnforceOrder(), m_sslSettings);
            }
            catch (Exception e)
            {
                // The stored error is what testTransport and addMonitor report back to the user.
                setAvailabilityError(" Unable to connect to the Broker server: " + e.getMessage());
                return false;
            }
        }
		return true;
	}

	@Override
	public void delete()
	{
        super.delete();
        // Stops every subscriber, then closes the broker connection.
        disconnect();
    }

	@Override
	public void finalize()
	{
		// Any failure during cleanup is ignored.
		try {
			super.finalize();
			disconnect();
		}
		catch (Throwable t)
		{}
	}

    private void disconnect()
    {
        // count is taken once before the loop, and each call removes the head of the list. With
        // three listeners, the loop runs three times, and each pass removes whatever entry is then
        // at index 0.
        for (int i = 0, count = getListeners().size(); i < count; i++)
        {
            try
            {
                removeMessageListener(null, getListeners().get(0).getListener());
            }
            catch (GHException e)
            {}
        }
        // Subscribers are stopped before the connection they use is closed.
        if (brokerWrapper != null && brokerWrapper.isConnected())
        {
            brokerWrapper.disconnect();
        }
    }

    @Override
    public void restoreState(Config config) throws ConfigException
    {
        super.restoreState(config);
        setURL(config.getString("url"));
        setBroker(config.getString("broker"));
        setClientGroup(config.getString("client_group"));
        setClientID(config.getString("client_id"));
        // Defaults: automatic reconnect and event ordering are on, both sharing options are off,
        // and a missing password becomes an empty string before conversion.
        setAppName(config.getString("app_name", "GHTester"));
        setAutoReconnect(config.getBoolean("automatic_reconnect", true));
        setShareConnection(config.getBoolean("share_connection", false));
        setShareState(config.getBoolean("share_connection_state", false));
        setEnforceOrder(config.getBoolean("enforce_event_ordering", true));
        setAccessLabelHint(config.getString("access_label_hint"));
        setBasicAuthUsername(config.getString("basic_auth_username", null));
        // The stored password value is converted to plain text before it is kept.
        setBasicAuthPassword(GeneralUtils.getPlainTextPassword(config.getString("basic_auth_password", "")));
        m_sslSettings = WMSSLConfigurationComponent.createSSLSettings(config);

        // The current connection is dropped and the wrapper cleared, so the next isAvailable call
        // connects with the settings just loaded.
        if (brokerWrapper != null && brokerWrapper.isConnected())
        {
            brokerWrapper.disconnect();
        }
        brokerWrapper = null;
    }

	public int getListenerCount()
	{
		return getListeners().size();
	}

	/**
	 * Synchronized on the transport so that the lazy Vector is created only once. Callers that
	 * iterate the list or change it together with other steps lock the Vector itself.
	 */
	synchronized List<BrokerListener> getListeners()
	{
		if (messageListeners == null)
		{
			messageListeners = new Vector<BrokerListener>();
		}
		return messageListeners;
	}

    /**
     * Gets the value of the url property.
     *
     * @return the url property
     */
    public String getURL()
    {
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param url
     *            the value to set
     */
    public void setURL(String url)
    {
        this.url = url;
    }

	/**
	 * @return the broker
	 */
	public String getBroker()
	{
		return this.broker;
	}

	/**
	 * @param broker
	 *            the broker to set
	 */
	public void setBroker(String broker)
	{
		this.broker = broker;
	}

	/**
	 * @return the clientGroup
	 */
	public String getClientGroup()
	{
		return this.clientGroup;
	}

	/**
	 * @param clientGroup
	 *            the clientGroup to set
	 */
	public void setClientGroup(String clientGroup)
	{
		this.clientGroup = clientGroup;
	}

	/**
	 * @return the clientID
	 */
	public String getClientID()
	{
		return this.clientID;
	}

	/**
	 * @param clientID
	 *            the clientID to set
	 */
	public void setClientID(String clientID)
	{
		this.clientID = clientID;
	}

	/**
	 * @return the appName
	 */
	public String getAppName()
	{
		return this.appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	/**
	 * @return the basicAuthUsername
	 */
	public String getBasicAuthUsername()
	{
		return this.basicAuthUsername;
	}

	/**
	 * @param basicAuthUsername
	 *            the basicAuthUsername to set
	 */
	public void setBasicAuthUsername(String basicAuthUsername)
	{
		this.basicAuthUsername = basicAuthUsername;
	}

	/**
	 * @return the basicAuthPassword
	 */
	public String getBasicAuthPassword()
	{
		return this.basicAuthPassword;
	}

	/**
	 * @param basicAuthPassword
	 *            the basicAuthPassword to set
	 */
	public void setBasicAuthPassword(String basicAuthPassword)
	{
		this.basicAuthPassword = basicAuthPassword;
	}

	/**
	 * @return the autoReconnect
	 */
	public boolean isAutoReconnect()
	{
		return this.autoReconnect;
	}

	/**
	 * @param autoReconnect
	 *            the autoReconnect to set
	 */
	public void setAutoReconnect(boolean autoReconnect)
	{
		this.autoReconnect = autoReconnect;
	}

	/**
	 * @return the shareConnection
	 */
	public boolean isShareConnection()
	{
		return this.shareConnection;
	}

	/**
	 * @param shareConnection
	 *            the shareConnection to set
	 */
	public void setShareConnection(boolean shareConnection)
	{
		this.shareConnection = shareConnection;
	}

	/**
	 * @return the shareState
	 */
	public boolean isShareState()
	{
		return this.shareState;
	}

	/**
	 * @param shareState
	 *            the shareState to set
	 */
	public void setShareState(boolean shareState)
	{
		this.shareState = shareState;
	}

	/**
	 * @return the enforceOrder
	 */
	public boolean isEnforceOrder()
	{
		return this.enforceOrder;
	}

	/**
	 * @param enforceOrder
	 *            the enforceOrder to set
	 */
	public void setEnforceOrder(boolean enforceOrder)
	{
		this.enforceOrder = enforceOrder;
	}

	/**
	 * @return the accessLabelHint
	 */
	public String getAccessLabelHint()
	{
		return this.accessLabelHint;
	}

	/**
	 * @param accessLabelHint
	 *            the accessLabelHint to set
	 */
	public void setAccessLabelHint(String accessLabelHint)
	{
		this.accessLabelHint = accessLabelHint;
	}

    /**
     * Base for sending a request message and handling the reply event
     * delivered to its subscriber.
     */
    private abstract class SendReceiver implements BrokerEventNotification
    {
        /**
         * Assigned by each subclass just before it starts the subscription. stopSubscriber and the
         * reply handler rely on it being set.
         */
        protected final A3Message message;
        protected final CallingContext context;
        protected BrokerListener subscriber;

        protected SendReceiver(A3Message message, CallingContext context)
        {
        	this.message = message;
            this.context = context;
        }

        /**
         * Runs stop on a pool thread so the caller, which may be the broker's event callback, does
         * not wait for it. brokerWrapper is read when the task runs, not when it is submitted.
         */
        protected void stopSubscriber(final BrokerListener brokerListener)
        {
        	Runnable stopper = new Runnable()
        	{
				@Override
				public void run()
				{
					brokerListener.stop(brokerWrapper);
				}
        	};
        	THREAD_POOL.submit(stopper);
        }
    }

	/**
	 * An Exchanger pairs the requesting thread with the thread that delivers the reply event.
	 */
	class SynchronousSendReceiver extends SendReceiver
	{
        private final WMBrokerMessageFormatter formatter;
		private String replyEventType;
		private String eventFilter;
		private final long timeout;
		private final Exchanger<A3Message> exchanger;
		/**
		 * Cleared in sendReceive's finally block, so a reply that arrives after the requester has
		 * stopped waiting skips the exchange and does not block.
		 */
		private volatile boolean awaitingReply = true;

        public SynchronousSendReceiver(A3Message message, WMBrokerMessageFormatter formatter,
                CallingContext context, long timeout)
        {
            super(message, context);
            this.formatter = formatter;
            this.timeout = timeout;
            exchanger = new Exchanger<A3Message>();
        }

        public A3Message sendReceive() throws GHException
        {
            // The request header describes the reply to wait for: its event type, filter and
            // envelope setting.
            replyEventType = getEventType(message);
            boolean includeEnvFields = isIncludeEnvFields(message);
            eventFilter = getEventFilter(message);

            formatter.setIncludeEnvFields(includeEnvFields);
            formatter.setBrokerClient(brokerWrapper);
            // The reply subscription is started before the request is published, so a fast reply
            // is not missed.
            subscriber = new BrokerListener(replyEventType, eventFilter, this);
            subscriber.start(brokerWrapper);

            try
            {
                publish(context, message, formatter, null);
                // Waits up to timeout ms for the reply handed over by brokerEventReceived. A
                // timeout returns null and stops the subscriber.
                return exchanger.exchange(null, timeout, TimeUnit.MILLISECONDS);
            }
            catch (GHException e)
            {
                // If publishing fails, the subscription is stopped and the original GHException is
                // passed on.
                stopSubscriber(subscriber);
                throw e;
            }
            catch (InterruptedException e)
            {
                stopSubscriber(subscriber);
                throw new GHException("The message receiver was interrupted: " + e.getMessage());
            }
            catch (TimeoutException e)
            {
                stopSubscriber(subscriber);
                return null;
            }
            finally
            {
                awaitingReply = false;
            }
        }

        @Override
        public boolean brokerEventReceived(BrokerEventAccess eventAccess)
        {
            try
            {
            	// The subscriber is stopped here and again by stopSubscriber below. The exchange
            	// is skipped once the requester has stopped waiting.
            	subscriber.stop(brokerWrapper);
            	// Removing an entry that is not in the list leaves the list unchanged.
            	getListeners().remove(subscriber);
                A3Message replyMessage = decompile(eventAccess, formatter, replyEventType, eventFilter);
                if (awaitingReply)
                    exchanger.exchange(replyMessage, timeout, TimeUnit.MILLISECONDS);
                // Runs even when no exchange happened, so the subscription is also stopped for
                // replies that arrived too late.
                stopSubscriber(subscriber);
                return true;
            }
            catch (Exception e)
            {
                // Failures, including a timed-out exchange, are printed and reported as false to
                // the caller that delivered the event.
                e.printStackTrace();
                return false;
            }
        }
	}



    /**
     * call() subscribes for the reply and publishes the request. The reply is handled later in
     * brokerEventReceived on whichever thread delivers it.
     */
    private class AsynchronousSendReceiver extends SendReceiver implements Callable<Boolean>
    {
        private final WMBrokerMessageFormatter replyFormatter;
        private final TransportListener listener;
        private final MessageFormatter requestFormatter;
        private String replyEventType;
        private String eventFilter;

        public AsynchronousSendReceiver(A3Message message, WMBrokerMessageFormatter replyFormatter, TransportListener listener, CallingContext context,
                                        MessageFormatter requestFormatter)
        {
            super(message, context);
            this.replyFormatter = replyFormatter;
            this.listener = listener;
            this.requestFormatter = requestFormatter;
        }

        @Override
        public Boolean call() throws GHException
        {
            replyEventType = getEventType(message);
            boolean includeEnvFields = isIncludeEnvFields(message);
            eventFilter = getEventFilter(message);

            // The reply formatter passed in is configured in place from the request header.
            WMBrokerMessageFormatter brokerMessageFormatter = replyFormatter;
            brokerMessageFormatter.setIncludeEnvFields(includeEnvFields);
            brokerMessageFormatter.setBrokerClient(brokerWrapper);
            subscriber = new BrokerListener(replyEventType, eventFilter, this);
            subscriber.start(brokerWrapper);

            try
            {
                // The request is compiled with requestFormatter, while replies are decoded with
                // replyFormatter.
                publish(context, message, requestFormatter, null);
            }
            catch (GHException e)
            {
                stopSubscriber(subscriber);
                throw e;
            }
            // True means only that the request was sent; the reply, if any, reaches the listener
            // later.
            return true;
        }

        @Override
        public boolean brokerEventReceived(BrokerEventAccess eventAccess)
        {
            try
            {
                A3Message replyMessage = decompile(eventAccess, replyFormatter, replyEventType, eventFilter);
                // The reply goes to the listener as a message event, and after that the
                // subscription is stopped in the background.
                listener.onMessage(new TransportEvent(WMBrokerTransport.this, replyMessage, getDisplayName()));
                stopSubscriber(subscriber);
                return true;
            }
            catch (GHException e)
            {
                listener.onMessage(new TransportEvent(WMBrokerTransport.this, "Failed to decompile the received message: " + e.getMessage(), getDisplayName()));
                return false;
            }
        }
    }

    /**
     * Add a listener to this transport so that it can begin receiving requests.
     *
     * @param context
     *            the calling context
     * @param listener
     *            the listener which will be handling the requests
     * @param configuration
     *            the configuration
     * @param formatter
     *            the formatter for processing the messages
     */
    @Override
    public void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter)
                    throws GHException {
        // Refused when the product is started from a container; otherwise the superclass handles
        // the registration.
        if( Product.getProduct().startedFromContainer() ) {
            throw new UnsupportedOperationException( GHMessages.Containerd_transportNotSupported );
        }

        super.addRequestMessageListener(context, listener, configuration, formatter);
    }

    @Override
    public void addMonitor(String monitorId, Config config, MonitorEventListener listener, DirectionType initialDirection,
                    SecurityContext securityContext) throws EventMonitorException
    {
        if( Product.getProduct().startedFromContainer() ) {
            throw new EventMonitorException( monitorId, GHMessages.Containerd_transportNotSupported );
        }

        // This may connect as a side effect. If it fails, the stored connection error is included
        // in the exception.
        if (!isAvailable())
        {
            throw new EventMonitorException(monitorId, "Transport is not available: " + getAvailabilityError(), null);
        }

        synchronized (m_monitors)
        {
            WMBrokerMonitor wmbm = m_monitors.get(monitorId);

            // If the monitor already exists, remove it.
            if (wmbm != null)
            {
                // An existing monitor with this id is removed before the event type is checked. A
                // re-add that fails below therefore leaves no monitor under this id.
                removeMonitor(monitorId);
            }

            // Create a new WMBrokerMonitor, add it as a message listener, then register it.
            wmbm = new WMBrokerMonitor(monitorId, listener);

            // Read the event type for the new listener.
            String eventType = config.getString("eventType");
            // Check that the event type has been specified.
            if (eventType == null)
            {
                throw new EventMonitorException(monitorId, "No EventType specified, unable to start Recording.");
            }

            try
            {
                // Subscribes with no filter and without envelope fields, using a new broker
                // formatter.
                addMessageListener(null, wmbm, X_constructSubscribeConfig(eventType), new WMBrokerMessageFormatter());
            }
            catch (GHException ghe)
            {
                throw new EventMonitorException(monitorId, "Failed to add monitor", ghe);
            }
            // The monitor is registered only after its subscription has started, so a failed
            // subscription leaves nothing in the map.
            m_monitors.put(monitorId, wmbm);
        }
    }

    /**
     * The empty filter set here is turned into null by addMessageListener.
     */
    private Config X_constructSubscribeConfig(String eventType)
    {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("eventType", eventType);
        config.set("filter", "");
        config.set("envelope", false);
        return config;
    }

    @Override
    public String getMonitorSourceType()
    {
        return null;
    }

    @Override
    public boolean removeMonitor(String monitorId) throws EventMonitorException
    {
        boolean ret = false;
        synchronized (m_monitors)
        {
            try
            {
                // The monitor is taken out of the map before its listener is stopped, so it stays
                // removed even if stopping throws.
                WMBrokerMonitor wmbm = m_monitors.remove(monitorId);
                // If the monitor exists, remove it as a message listener then destroy it.
                if (wmbm != null)
                {
                    removeMessageListener(null, wmbm);
                    wmbm.destroy();
                    ret = true;
                }
            }
            catch (GHException e)
            {
                throw new EventMonitorException(monitorId, "Error stopping the listener.", e);
            }
        }

        // Returns true only when a monitor was removed.
        return ret;
    }


}
