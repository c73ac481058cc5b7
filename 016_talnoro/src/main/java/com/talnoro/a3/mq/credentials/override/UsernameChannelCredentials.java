package com.talnoro.a3.mq.credentials.override;

/**
 * The channel and user name that replace a queue manager's configured ones (one
 * {@code <override>} of MQ_Override.xml; the password is kept).
 */
public class UsernameChannelCredentials {

	private String queueManager;
	private String channel;
	private String username;

	public String getQueueManager() {
		return queueManager;
	}

	public void setQueueManager(String queueManager) {
		this.queueManager = queueManager;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
