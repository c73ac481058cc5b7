/*
 * Receives messages through a Divert held by a DivertManager instead of reading the queue
 * directly, and overrides the base receiver's read and reconnect steps to use it. The divert is
 * looked up by id on every read and every receive, never held in a field, so a divert replaced by
 * restartDeadDivert is picked up on the next call. Each message received is tagged with the divert
 * that supplied it.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.mq.divert.Divert;
import com.talnoro.a3.mq.divert.DivertConfigurationException;
import com.talnoro.a3.mq.divert.DivertManager;
import com.talnoro.a3.mq.resiliency.MQReconnectAdvisor;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.rational.rit.spi.common.util.Log;

import java.io.IOException;
import java.text.MessageFormat;

public class DivertMessageReceiver extends AbstractMessageReceiver {

	private final DivertManager divertManager;

	private final String divertId;

	public DivertMessageReceiver(final Log executionLog, final String qName, final QFilter qFilter,
			final Wait maxWait, final QueueReaderCancel queueReaderCancel,
			final MQReconnectAdvisor reconnectAdvisor, final MQMessageToA3MessageCoverter messageConverter,
			final MessageFormatter messageFormatter, final int getOptions,
			final DivertManager divertManager, final String divertId)
	throws GHException {
		super(executionLog, qName, qFilter, maxWait, queueReaderCancel, reconnectAdvisor, messageConverter, messageFormatter, getOptions);
		this.divertManager = divertManager;
		this.divertId = divertId;
	}

	/**
	 * Every call asks the manager afresh; a missing id becomes a GHException whose message names
	 * the id, rather than a null return.
	 */
	private static Divert lookupDivert(final DivertManager divertManager, final String divertId) throws GHException {
		final Divert divert = divertManager.getDivert(divertId);
		if (divert == null) {
			throw new GHException(MessageFormat.format(GHMessages.DivertMessageReceiver_couldNotGetDriver, divertId));
		}
		return divert;
	}

	@Override
	public A3Message receiveMessage() throws GHException {
		final A3Message receivedMessage = super.receiveMessage();

		// A null from the base class means nothing was read, so there is nothing to tag and null
		// is passed through.
		if (receivedMessage != null) {
			// The Divert object itself is stored as the property value, looked up again here, so
			// this throws if the id has vanished since the read.
			receivedMessage.addProperty("com.talnoro.a3.mq.MQTransport__divert", lookupDivert(this.divertManager, this.divertId));
		}

		return receivedMessage;
	}

	@Override
	protected MQMessage attemptToReadMessage(MQGetMessageOptions gmo) throws MQException, IOException, GHException {
		MQMessage message = new MQMessage();
		// Copies the filter's match values onto a new message so the get can select by them; which
		// fields take effect depends on the match options set in gmo.
		message.correlationId = qFilter.getMatchCorrId();
		message.messageId = qFilter.getMatchMsgId();
		message.groupId = qFilter.getMatchGroupId();
		message.messageSequenceNumber = qFilter.getMatchSeqNum();
		message.offset = qFilter.getMatchOffset();
		Divert divert = lookupDivert(this.divertManager, this.divertId);
		boolean msgRead = divert.receive(message, gmo, this.maxWait, this.queueReaderCancel);

		// A false return from the divert means nothing was read within maxWait or the read was
		// cancelled, and is reported to the caller as null.
		if (!msgRead) {
			return null;
		}
		return message;
	}

	@Override
	protected void attemptReconnect() {
		try {
			// retryCount is zeroed and success is logged only if the restart returns without
			// throwing.
			this.divertManager.restartDeadDivert(this.executionLog, this.divertId);
			this.retryCount.setValue(0);
			this.executionLog.logInformation(GHMessages.DivertMessageReceiver_qmConnectionReestablished, new Object[] {});
		} catch (MQException | DivertConfigurationException e) {
			// reconnect failed; the retry count is left unchanged
			this.executionLog.logInformation(String.valueOf(e.getMessage()), new Object[] {});
		}
	}
}
