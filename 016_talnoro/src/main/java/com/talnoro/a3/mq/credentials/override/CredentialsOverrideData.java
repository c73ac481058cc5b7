package com.talnoro.a3.mq.credentials.override;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds unmarshalled override settings: per queue manager credentials, an optional default, and
 * whether unknown queue managers may connect.
 */
public class CredentialsOverrideData {
	private static final String DEFAULT_CREDENTIALS_NAME = "*";

	/**
	 * False by default, so a lookup with no match and no default fails.
	 */
	private boolean connectUnknown;
	private final Map<String, UsernameChannelCredentials> credentialOverrides = new HashMap<String, UsernameChannelCredentials>();
	private UsernameChannelCredentials defaultCredentials;

	public void setConnectUnknown(boolean connectUnknown) {
		this.connectUnknown = connectUnknown;
	}

	public boolean getConnectUnknown() {
		return connectUnknown;
	}

	public Map<String, UsernameChannelCredentials> getCredentialOverrides() {
		return credentialOverrides;
	}

	/**
	 * Registers an override under its queue manager name; the name "*" also
	 * makes it the default credentials.
	 *
	 * @param credentialsOverride
	 *            the credentials to register
	 */
	public void addCredentialsOverride(UsernameChannelCredentials credentialsOverride) {
		String queueManager = credentialsOverride.getQueueManager();
		// A later override with the same queue manager name replaces the earlier one in the map.
		credentialOverrides.put(credentialsOverride.getQueueManager(), credentialsOverride);
		// A null queue manager name fails here after the override is already stored.
		if (queueManager.equals(DEFAULT_CREDENTIALS_NAME))
			defaultCredentials = credentialsOverride;
	}

	/**
	 * Returns the credentials registered under "*", or null if there are none
	 */
	public UsernameChannelCredentials getDefaultCredentials() {
		return defaultCredentials;
	}
}
