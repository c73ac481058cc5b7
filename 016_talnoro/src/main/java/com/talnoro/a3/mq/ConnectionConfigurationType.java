/*
 * Names the two ways an MQ connection can be configured: CCDT or CHANNEL.
 */
package com.talnoro.a3.mq;

/**
 * The type of MQ connection configuration.
 */
public enum ConnectionConfigurationType {
	CCDT, CHANNEL;
}
