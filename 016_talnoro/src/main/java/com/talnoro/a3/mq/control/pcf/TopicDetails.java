package com.talnoro.a3.mq.control.pcf;

/**
 * A topic object of the queue manager: its topic string.
 */
public class TopicDetails {

	private String topicString;

	public String getTopicString() {
		return topicString;
	}

	public void setTopicString(String topicString) {
		this.topicString = topicString;
	}
}
