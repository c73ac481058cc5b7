/*
 * Contract for keeping divert rules on the queue manager, where the ID that add returns is the one
 * remove later takes.
 */
package com.talnoro.a3.mq.divert;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.spi.common.util.Log;

/**
 * A DivertRuleConfigurator is a 'manager' for queue diverts. A divert rule
 * specifies the mapping between a 'stub queue' and a particular inbound queue.
 */
public interface DivertRuleConfigurator {

	/**
	 * @return A rule ID
	 */
	String add(Log loggingService, String divertedQueue, String stubQ,
			String divertedMessageQ) throws DivertConfigurationException;

	/**
	 * Takes an ID returned by add and reports no failure, so callers can't tell whether the rule
	 * was removed.
	 */
	void remove(Log loggingService, String ruleId);

	/**
	 * Forwards all add/remove/configure activities to a different connection.
	 */
	void reset(MQQueueManager newConnection) throws MQException;

	/**
	 * Returns true if the divert rule configurator is able to connect to the
	 * divert rule queues false otherwise.
	 */
	boolean isHealthy();

	/**
	 * Removes any old rules that are no longer valid.
	 */
	void removeOldRules();
}
