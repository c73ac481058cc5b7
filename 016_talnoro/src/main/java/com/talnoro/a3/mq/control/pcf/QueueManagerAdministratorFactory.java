/*
 * Holds one queue manager connection and builds administrators for it; each create call makes a
 * new administrator that opens its own PCF agent on that shared connection.
 */
package com.talnoro.a3.mq.control.pcf;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

/**
 * Creates {@link QueueManagerAdministrator} instances for a queue manager.
 */
public class QueueManagerAdministratorFactory {
	private final MQQueueManager queueManager;

	public QueueManagerAdministratorFactory(MQQueueManager queueManager) {
		this.queueManager = queueManager;
	}

	/**
	 * A blank model queue or prefix leaves the agent's defaults in place, and a connection failure
	 * is thrown as MQException.
	 */
	public QueueManagerAdministrator create(final String pcfModelQueue, String pcfModelQueuePrefix) throws MQException{
		return new QueueManagerAdministrator(queueManager, pcfModelQueue, pcfModelQueuePrefix);
	}

}
