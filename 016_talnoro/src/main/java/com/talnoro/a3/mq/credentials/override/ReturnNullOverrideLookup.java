/*
 * Lookup used when no override file exists: every queue manager name gets null credentials.
 */
package com.talnoro.a3.mq.credentials.override;

public class ReturnNullOverrideLookup implements IQMCredentialsOverrideLookup{

	@Override
	public UsernameChannelCredentials getCredentialsOverride(String queueManagerName) throws MQQueueManagerCredentialsOverrideLookupException {
		return null;
	}
}
