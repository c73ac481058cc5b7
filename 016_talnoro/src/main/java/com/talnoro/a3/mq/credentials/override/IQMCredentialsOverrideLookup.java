package com.talnoro.a3.mq.credentials.override;

/**
 *
 * This interface provides the facility to lookup any overriding credentials
 * that should be used to connect to provided queue manager name
 *
 *
 */
public interface IQMCredentialsOverrideLookup {

	/**
	 * May return null, meaning no override applies; may throw when the lookup data is unusable.
	 */
	public UsernameChannelCredentials getCredentialsOverride(String queueManagerName) throws MQQueueManagerCredentialsOverrideLookupException;

}
