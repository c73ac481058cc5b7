/*
 * Lookup that reports a stored load failure: every call, for any queue manager name, throws the
 * override lookup exception with the message fixed at construction.
 */
package com.talnoro.a3.mq.credentials.override;

public class ThrowExceptionOverrideLookup implements IQMCredentialsOverrideLookup{

	private final String exceptionMessage;
	
	ThrowExceptionOverrideLookup(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;		
	}
	
	@Override
	public UsernameChannelCredentials getCredentialsOverride(String queueManagerName) throws MQQueueManagerCredentialsOverrideLookupException {
		throw new MQQueueManagerCredentialsOverrideLookupException(exceptionMessage);
	}
}
