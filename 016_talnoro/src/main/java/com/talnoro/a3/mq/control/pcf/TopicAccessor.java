/*
 * Queries a single topic through the supplied PCF agent and returns a TopicDetails filled only
 * from the first response message.
 */
package com.talnoro.a3.mq.control.pcf;

import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;

class TopicAccessor {
	private final PCFMessageAgent agent;

	public TopicAccessor(PCFMessageAgent agent) {
		this.agent = agent;
	}

	public TopicDetails getDetails(String topicName) throws MQException, IOException {
		// PCF command 174, keyed by the topic name parameter (2092)
		PCFMessage cmd = new PCFMessage(174);
		cmd.addParameter(2092, topicName);

		PCFMessage[] responses = agent.send(cmd);
		TopicDetails result = new TopicDetails();
		// With an empty response array the topic string is never set on the returned details; any
		// extra responses are ignored.
		if (responses.length >= 1) {
			PCFMessage pcfMessage = responses[0];

			// parameter 2094 holds the topic string
			String topicString = pcfMessage.getStringParameterValue(2094);
			result.setTopicString(topicString);
		}

		return result;
	}

}
