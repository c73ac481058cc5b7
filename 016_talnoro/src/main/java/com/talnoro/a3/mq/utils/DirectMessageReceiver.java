/*
 * Reads a message by borrowing a pooled connection, opening the named queue for one get, and
 * closing it again. attemptToReadMessage first seeds the message with the filter's match
 * identifiers, then runs the open and the get inside the pool executor's work unit. The work unit
 * reports a read through a MutableBoolean, because the anonymous class cannot assign a local. A
 * successful open after failures logs that the connection is back and resets the shared retry
 * count, which the parent's retry handling increments.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.mq.pooling.Connection;
import com.talnoro.a3.mq.pooling.MQConnectionPool;
import com.talnoro.a3.mq.pooling.MQPoolWorkExecutor;
import com.talnoro.a3.mq.pooling.PoolWorkUnit;
import com.talnoro.a3.mq.pooling.Queue;
import com.talnoro.a3.mq.resiliency.MQReconnectAdvisor;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.Wait;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.rational.rit.spi.common.util.Log;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.mutable.MutableBoolean;

public class DirectMessageReceiver extends AbstractMessageReceiver {

	private static final Logger LOGGER = Logger.getLogger(DirectMessageReceiver.class.getName());
	private final MQConnectionPool connectionPool;
	private final int openOptions;

	public DirectMessageReceiver(Log executionLog, String qName, QFilter qFilter, Wait maxWait,
			QueueReaderCancel queueReaderCancel, MQReconnectAdvisor reconnectAdvisor,
			MQMessageToA3MessageCoverter messageConverter, 
			MessageFormatter messageFormatter, int getOptions, 
			final MQConnectionPool connectionPool, 
			int openOptions){

		super(executionLog, qName, qFilter, maxWait, queueReaderCancel, reconnectAdvisor, messageConverter, messageFormatter, getOptions);
		this.connectionPool = connectionPool;
		this.openOptions = openOptions;
	}

	@Override
	protected MQMessage attemptToReadMessage(MQGetMessageOptions gmo) throws MQException, IOException {
		 
        // Copying the filter's identifiers into the message lets the get match on them, together
        // with the match options the parent set.
        final MutableBoolean msgHasBeenRead = new MutableBoolean(false);
        final MQMessage message = new MQMessage();
		message.correlationId = qFilter.getMatchCorrId();
		message.messageId = qFilter.getMatchMsgId();
		message.groupId = qFilter.getMatchGroupId();
		message.messageSequenceNumber = qFilter.getMatchSeqNum();
		message.offset = qFilter.getMatchOffset();
		MQPoolWorkExecutor.executeWithRetryIfBadConnection(connectionPool, qName, openOptions, null, new PoolWorkUnit() {
			public void perform(Connection c) throws MQException {
				
				Queue queue = null;
				try {
					queue = c.getQueue(qName, openOptions, null);
					
					// Reaching this point means the queue opened, so any earlier run of failures
					// is over.
					if(retryCount.intValue() > 0){
						executionLog.logInformation(GHMessages.DirectMessageReceiver_qmConnectionReestablished);
						retryCount.setValue(0);
					}

					final QueueReader qr = new QueueReader(queue, qFilter.toString(), queueReaderCancel);
					msgHasBeenRead.setValue(qr.get(message, gmo, maxWait));

				} finally {
					// The queue is closed in every case, and a close error is only logged, so it
					// can't hide the outcome of the get.
					closeQueue(queue);
				}
			}
		});
		
		if (!msgHasBeenRead.booleanValue()) {
			return null;
		}
		
		return message;
	}
	
	private void closeQueue(Queue queue){
		if(queue != null){
			try {
				queue.close();
			} catch (MQException me) {
				final String msg = "Failed to close queue";
				LOGGER.log(Level.WARNING,msg,me);
			}
		}
	}

	@Override
	protected void attemptReconnect() {
	}
}
