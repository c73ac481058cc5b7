/*
 * Reads one message from an MQ queue and converts it, retrying after connection failures.
 * receiveMessage loops over the subclass's attemptToReadMessage and passes each MQException to
 * handleMessageReceiveException. That method does one of three things: it waits as the advisor
 * directs, calls attemptReconnect and asks for another attempt; it ends with no message on cancel;
 * or it throws. retryCount is shared with subclasses, which reset it once a connection works
 * again.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.mq.resiliency.MQReconnectAdvisor;
import com.talnoro.a3.mq.resiliency.MQRetryConnectionAdvice;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.rational.rit.spi.common.util.Log;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Logger;

import org.apache.commons.lang.mutable.MutableInt;

public abstract class AbstractMessageReceiver {

	protected Log executionLog;
	protected String qName;
	protected QFilter qFilter;
	protected Wait maxWait;
	protected QueueReaderCancel queueReaderCancel;
	/**
	 * Counts consecutive failed attempts; it is mutable so the subclass's callback can reset it.
	 */
	protected MutableInt retryCount;
	private final MQReconnectAdvisor reconnectAdvisor;
	private final MQMessageToA3MessageCoverter messageConverter;
	private final MessageFormatter messageFormatter;
	private final int getOptions;
	
	public AbstractMessageReceiver(Log executionLog, String qName, QFilter qFilter, Wait maxWait,
			QueueReaderCancel queueReaderCancel, MQReconnectAdvisor reconnectAdvisor,
			MQMessageToA3MessageCoverter messageConerter, MessageFormatter messageFormatter, int getOptions) {
		this.executionLog = executionLog;
		this.qName = qName;
		this.qFilter = qFilter;
		this.maxWait = maxWait;
		this.queueReaderCancel = queueReaderCancel;
		this.reconnectAdvisor = reconnectAdvisor;
		this.messageConverter  = messageConerter;
		this.messageFormatter = messageFormatter;
		this.getOptions = getOptions;

		retryCount = new MutableInt(0);
	}
	
	public A3Message receiveMessage() throws GHException {

		// The options are built once and reused across retries, so every attempt uses the same
		// match filter and get options.
		final MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.matchOptions = qFilter.getMatchOptions();
		gmo.options = this.getOptions;
		for (;;) {
			try {
				final MQMessage mqMsg = attemptToReadMessage(gmo);
				// The timestamp is taken right after the read and before conversion.
				long receivedTime = System.currentTimeMillis();
				
				if (mqMsg == null) {
					return null;
				}
				return messageConverter.convertToA3Message(qName, messageFormatter, mqMsg, receivedTime, null, null);			
			} catch (final MQException mqe) {
				// True repeats the loop; false means the read was cancelled, so no message is
				// returned.
				if (!handleMessageReceiveException(mqe)) {
					return null;
				}
			} catch (final IOException ioe) {
				throw new GHException(MessageFormat.format(GHMessages.AbstractMessageReceiver_errGetingMessage, ioe.getMessage()), ioe);	}
		}
	}

	protected boolean handleMessageReceiveException(final MQException mqe) throws GHException {
		if (reconnectAdvisor.shouldRetryAfterFailure(mqe)) {
			
			// Warns only on the first failure of a run, so a long outage logs a single warning.
			if(retryCount.intValue() == 0) {
				executionLog.logWarning(GHMessages.AbstractMessageReceiver_qmConnectionLost);
			}
			retryCount.increment();
			// The count grows by one per failure, so the advisor sees 1, 2, 3 and so on, and it
			// waits against maxWait and the cancel handle.
			final MQRetryConnectionAdvice retryAdvice = reconnectAdvisor.awaitRetryInterval(retryCount.intValue(), maxWait, queueReaderCancel);
			switch (retryAdvice) {
			case RETRY:
				executionLog.logInformation(GHMessages.AbstractMessageReceiver_attemptToReconnectToQM);
				attemptReconnect();
				return true; // Retry receive operation
			case CANCEL:
				return false; // No message
			case EXPIRE:
				throw new GHException(GHMessages.AbstractMessageReceiver_brokenConnectionNotRestored, mqe);
			}
		}
		
		// Failures the advisor won't retry fall through to here; two reason codes get their own
		// messages and every other code gets a general one.
		Logger.getLogger(AbstractMessageReceiver.class.getName()).fine("Exception occuurred that is not applicable for retry: " + mqe);
		if (mqe.reasonCode == 2045) {
			throw new GHException(MessageFormat.format(GHMessages.AbstractMessageReceiver_receiveMessageRemoteQueueError, MQErrorMapper.map(mqe)), mqe);
		} else if (mqe.reasonCode == 2085) {
			throw new GHException(MessageFormat.format(GHMessages.AbstractMessageReceiver_receiveMessageRemoteQueueManagerError, MQErrorMapper.map(mqe)), mqe);
		}
		throw new GHException(MessageFormat.format(GHMessages.AbstractMessageReceiver_receiveMessageError, MQErrorMapper.map(mqe)), mqe);
	}

	protected abstract void attemptReconnect();
	
	protected abstract MQMessage attemptToReadMessage(MQGetMessageOptions gmo) throws MQException, IOException, GHException;
}
