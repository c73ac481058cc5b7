/*
 * Wraps one broker client connection behind the BrokerWrapper interface. connect builds a
 * connection descriptor from the options and SSL settings, then creates the client, or reconnects
 * to an existing one. Publishing, delivery, event creation and subscriptions all use that client,
 * and they dereference it without a null check, so connect must succeed first. Each subscription
 * registers its own event callback and also registers this object as the connection callback. It
 * passes a ReconnectionInfo so that handleConnectionChange can resubscribe after a reconnect or
 * cancel after a final disconnect.
 */
package com.talnoro.a3.wmbroker.coder;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerCallback;
import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerClientExistsException;
import COM.activesw.api.client.BrokerConnectionCallback;
import COM.activesw.api.client.BrokerConnectionDescriptor;
import COM.activesw.api.client.BrokerEvent;
import COM.activesw.api.client.BrokerException;

import com.talnoro.a3.wmbroker.BrokerEventNotification;
import com.talnoro.a3.wmbroker.BrokerWrapper;
import com.talnoro.a3.wmbroker.WMBrokerSSLUtils;
import com.talnoro.a3.wmbroker.gui.WMBrokerTransportSSLSettings;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.utils.net.IDNUtils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

class DefaultBrokerWrapper implements BrokerWrapper, BrokerConnectionCallback {

	/**
	 * Static, so ids are unique across all wrappers in the JVM; incrementAndGet makes the first id
	 * 15001.
	 */
	private static AtomicInteger subscriptionCounter = new AtomicInteger(15000);

	private BrokerClient client;

	/**
	 * Kept after connect so getLifeCycle can open an admin client with the same connection
	 * options.
	 */
	private BrokerConnectionDescriptor m_descriptor;

	@Override
	public void connect(String url, String brokerName, String clientId, String clientGroup, String appName, String accessLabelHint, String basicAuthUser, String basicAuthPass, boolean automaticReconnect, boolean shareConnection, boolean shareConnectionState, boolean enforceEventOrdering, WMBrokerTransportSSLSettings sslSettings)  throws BrokerException {
		m_descriptor = new BrokerConnectionDescriptor();

		// A null, empty or whitespace-only hint leaves the descriptor's default untouched.
		if (accessLabelHint != null && accessLabelHint.trim().length() != 0) {
			m_descriptor.setAccessLabelHint(accessLabelHint);
		}

		m_descriptor.setAutomaticReconnect(automaticReconnect);
		m_descriptor.setConnectionShare(shareConnection);
		if (StringUtils.isNotBlank(basicAuthUser)){
			// An AbstractMethodError means the loaded broker library lacks setAuthInfo; it is
			// logged and the connection proceeds without basic auth.
			try {
				m_descriptor.setAuthInfo(basicAuthUser, basicAuthPass);
			} catch (AbstractMethodError techEx){
				Logger.getLogger(getClass().getName()).log(Level.SEVERE,
						   "The setAuthInfo method for BrokerConnectionDescriptor is not supported in the current version of webMethods Broker configured in Library Manager.", techEx);
			}
		}
		m_descriptor.setStateShare(shareConnectionState);
		// The boolean maps to the ordering names "Publisher" (enforced) or "None".
		m_descriptor.setSharedEventOrdering(enforceEventOrdering ? "Publisher" : "None");

		// SSL must be configured before the client is built, because the descriptor is handed to
		// the constructor.
		X_setupSSL(m_descriptor, sslSettings);

		// If a client with the same connection parameters already exists, reconnect to it instead.
		try {
			client = new BrokerClient(IDNUtils.encodeHost(url), brokerName, clientId, clientGroup, appName, m_descriptor);
		} catch (BrokerClientExistsException bcee){
			Logger.getLogger(getClass().getName()).log(Level.INFO, "Performing reconnection as client already exists, " + bcee.getMessage());
			// The host is IDN-encoded here as well; null is passed as the last argument, in place
			// of the descriptor.
			client = BrokerClient.reconnect(IDNUtils.encodeHost(url), brokerName, clientId, null);
		}

		// Registers a general callback that ignores the event and returns true.
		client.registerCallback(new BrokerCallback() {
			@Override
			public boolean handleBrokerEvent(BrokerClient client, BrokerEvent event, Object clientData) {
				return true;
			}
		}, null);
	}

	/**
	 * The descriptor is changed only when settings exist, SSL is enabled and the SSL option is
	 * available. Checked failures are rethrown as RuntimeException, so they escape connect
	 * unchecked.
	 */
	private static void X_setupSSL(BrokerConnectionDescriptor descriptor, WMBrokerTransportSSLSettings sslSettings){
		if (sslSettings != null && sslSettings.enableSSL() && WMBrokerSSLUtils.isSSLOptionAvailable()){
			String identityStore = sslSettings.getIdentityStore();
			String trustStore = sslSettings.getTrustStore();

			try {

				// The identity store password is looked up by the identity store value itself.
				WMBrokerSSLUtils.setSSLCertificate(descriptor, identityStore, trustStore, AuthenticationManager
						.getInstance().getIdentityStorePassword(identityStore));
				WMBrokerSSLUtils.setSSLDistinguishedName(descriptor, sslSettings.getDistinguishedName());
			} catch (Exception ex) {
				throw new RuntimeException(ex.getMessage(), ex);
			}
			// Reached only if the certificate and distinguished name were set without error.
			descriptor.setSSLEncrypted(sslSettings.encryptTraffic());
		}
	}

	@Override
	public boolean isConnected() {
		// Returns false before connect has run, as well as when the client reports it is
		// disconnected.
		if (client != null && client.isConnected()) {
			return true;
		}

		return false;
	}

	@Override
	public void disconnect() {
		// A BrokerException on disconnect is swallowed, and the client field is left set.
		try {
			if (client != null) {
				client.disconnect();
			}
		} catch (BrokerException e) {
			// ignore
		}
	}

	@Override
	public boolean canPublish(String eventName) throws BrokerException {
		return client.canPublish(eventName);
	}

	@Override
	public boolean canSubscribe(String eventName) throws BrokerException {
		return client.canSubscribe(eventName);
	}

	@Override
	public void publish(BrokerEventAccess event) throws BrokerException {
		client.publish(event.toBrokerEvent());
	}

	@Override
	public void deliver(BrokerEventAccess event, String destClientId) throws BrokerException {
		client.deliver(destClientId, event.toBrokerEvent());
	}


	@Override
	public int startSubscriber(final BrokerEventNotification callback, String eventType, String eventFilter) throws BrokerException {
        // The id is returned so the caller can later pass it to cancelSubscriber.
        int subscriptionId = subscriptionCounter.incrementAndGet();
        startSubscriber(callback, eventType, eventFilter, subscriptionId);
        return subscriptionId;
    }

    /**
     * Shared by new subscriptions and by resubscription after reconnect, which passes the original
     * id back in. The event callback is registered before newSubscription so that events for this
     * id already have a handler.
     */
    private void startSubscriber(final BrokerEventNotification callback, String eventType, String eventFilter, int subscriptionId) throws BrokerException {

		client.registerCallbackForSubId(subscriptionId, new BrokerCallback() {
			@Override
			public boolean handleBrokerEvent(BrokerClient client, BrokerEvent event, Object clientData) {
				try	{
					// A failure in conversion or in the caller's handler is logged, and true is
					// returned, so it never reaches the broker's dispatch thread.
					BrokerEventAccess eventAccess = BrokerEventFactory.createIgnoreNulls(event);
					return callback.brokerEventReceived(eventAccess);
				}
				catch (Exception ex) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, "Exception during event dispatch", ex);
					return true;
				}
			}

		}, null);

		client.newSubscription(subscriptionId, eventType, eventFilter);
		// getLifeCycle opens a separate admin connection on every subscribe and resubscribe.
		client.registerConnectionCallback(this, new ReconnectionInfo(callback, subscriptionId, eventType, eventFilter, getLifeCycle()));
		// threadedCallbacks is static, so this switch applies to every BrokerClient, not only this
		// one.
		BrokerClient.threadedCallbacks(true);
    }

	@Override
	public void cancelSubscriber(int subscriptionId, String eventType, String eventFilter) {
		try {
			// The steps share one try block, so a BrokerException stops the remaining steps
			// silently.
			BrokerClient.threadedCallbacks(false);
			client.registerConnectionCallback(null, null);
			client.cancelSubscription(eventType, eventFilter);
			client.cancelCallbackForSubId(subscriptionId);
		} catch (BrokerException e) {
			// ignore
		}
	}

	@Override
	public BrokerEventAccess newEvent(String typeName) throws BrokerException {	
		return new DefaultBrokerEventAccess(new BrokerEvent(client, typeName));
	}


	/**
	 * Snapshot of the startSubscriber arguments plus the group life cycle, carried as clientData
	 * so a reconnect can repeat the subscription.
	 */
	private static class ReconnectionInfo {
		BrokerEventNotification callback;
		int subscriptionId;
		int lifecycle;
	    String eventType;
	    String eventFilter;

		public ReconnectionInfo(BrokerEventNotification callback, int subscriptionId, String eventType, String eventFilter, int lifecycle) {
			super();
			this.setCallback(callback);
			this.setSubscriptionId(subscriptionId);
			this.setEventType(eventType);
			this.setEventFilter(eventFilter);
			this.setLifecycle(lifecycle);
		}

		public BrokerEventNotification getCallback() {
			return callback;
		}

		public void setCallback(BrokerEventNotification callback) {
			this.callback = callback;
		}

		public int getSubscriptionId() {
			return subscriptionId;
		}

		public void setSubscriptionId(int subscriptionId) {
			this.subscriptionId = subscriptionId;
		}

		public int getLifecycle() {
			return lifecycle;
		}

		public void setLifecycle(int lifecycle) {
			this.lifecycle = lifecycle;
		}

		public String getEventType() {
			return eventType;
		}

		public void setEventType(String eventType) {
			this.eventType = eventType;
		}

		public String getEventFilter() {
			return eventFilter;
		}

		public void setEventFilter(String eventFilter) {
			this.eventFilter = eventFilter;
		}
	}

	@Override
	public void handleConnectionChange(BrokerClient client, int connectState, Object clientData) {

		// The cast relies on the ReconnectionInfo registered in startSubscriber.
		ReconnectionInfo reconnectInfo = (ReconnectionInfo) clientData;

		// state 2: connection re-established; state 1: disconnected
		if (connectState == 2) {
			try {
				// re-subscribe only for client groups whose life cycle is 1
				if (reconnectInfo.getLifecycle() == 1) {
					// Reusing the stored id keeps the id the caller holds valid for a later
					// cancel.
					startSubscriber(reconnectInfo.getCallback(), reconnectInfo.getEventType(), reconnectInfo.getEventFilter(), reconnectInfo.getSubscriptionId());
				}
			} catch (Exception e) {
				// Resubscription failures are only printed, never rethrown.
				e.printStackTrace();
			}
		} else if (connectState == 1 && (!client.getConnectionDescriptor().getAutomaticReconnect())) {
			// Without automatic reconnect no state-2 change will follow, so the subscription is
			// cancelled here.
			cancelSubscriber(reconnectInfo.getSubscriptionId(), reconnectInfo.getEventType(), reconnectInfo.getEventFilter());
		}
	}


	/**
	 * Builds an admin client from the connected client's host, port, broker, group and application
	 * with a null client id. It is destroyed in finally even if the lookup throws.
	 */
	public int getLifeCycle() throws BrokerException{
		BrokerAdminClient admClient = null;
		try{
			admClient = new BrokerAdminClient(client.getBrokerHost() + ":" +  client.getBrokerPort(), client.getBrokerName(), null, client.getClientGroup(), client.getApplicationName(), m_descriptor);
			return admClient.getClientGroupInfo(client.getClientGroup()).life_cycle;
		} finally {
			if (admClient != null){
				admClient.destroy();
			}
		}
	}

}
