/*
 * Handles each message the MQMessageListener base reports as matching, fires a monitor event for
 * it and, when followReply is set, asks the owning MQRecorder to start recording the message's
 * reply-to queue. knownReplyQueues is passed to every event creation, where it gathers reply queue
 * names across messages. Two listeners are equivalent only when the monitor ID, queue name and
 * event listener match and the base check also agrees.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.a3.mq.utils.MQMessageListener;
import com.talnoro.a3.mq.utils.QFilter;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.ibm.mq.MQMessage;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Listens on a queue and fires {@link UnmaskedMonitorEvent}s to a specified 
 * {@link MonitorEventListener}
 */
class MQMonitorMessageListener extends MQMessageListener {

	private final String monitorId;

	private final String queueName;

	private final MonitorEventListener monitorEventListener;

	private final boolean followReply;

	/**
	 * The same set object is handed to MQMonitorEvent.create on every message, which adds reply
	 * queue names to it.
	 */
	private final Set<String> knownReplyQueues;

	/**
	 * Provides the transport that converts messages and the entry point for recording replies.
	 */
	private final MQRecorder recorder;

	private final String subQmgr;

	private final String operationReplyQueueName;

	@SuppressWarnings("boxing")
	public MQMonitorMessageListener(final String monitorId,
			final String queueName, final MonitorEventListener monitorEventListener,
			final QFilter qFilter, boolean followReply, Set<String> knownReplyQueues, 
			MQRecorder recorder, String subQmgr, String operationReplyQueueName) {
		super(qFilter);
		this.monitorId = monitorId;
		this.queueName = queueName;
		this.monitorEventListener = monitorEventListener;
		this.followReply = followReply;
		this.knownReplyQueues = knownReplyQueues;
		this.recorder = recorder;
		this.subQmgr = subQmgr;
		this.operationReplyQueueName = operationReplyQueueName;
	}

	public final String getMonitorId() {
		return this.monitorId;
	}

	public final String getQueueName() {
		return this.queueName;
	}

	public final MonitorEventListener getMonitorEventListener() {
		return this.monitorEventListener;
	}

	@Override
	protected void onMatchingMessage(MQMessage message) throws Exception {
		// The event fires before the reply is followed, so the message is still recorded if
		// starting reply recording fails.
		fireEvent(message);
		if (followReply) {
			followReply(message);
		}
	}

	private void followReply(MQMessage message) {
		String replyTo = Utils.getReplyToName(message);
		// Messages with a blank reply-to name are recorded but not followed.
		if (StringUtils.isNotBlank(replyTo)) {
			Config monitorConfig = Utils.createSubscribeConfig(replyTo);
			try {
				recorder.startRecordingReply(monitorId, monitorConfig, message, monitorEventListener);
			} catch (Exception e) {
				// Failures are only logged as warnings, so one reply queue that cannot be recorded
				// does not stop this listener.
				Logger.getLogger(MQRecorder.class.getName()).log(Level.WARNING, null, e);
			}
		}
	}

	@Override
	protected void processException(Exception e) {
		// Handling errors reach the event listener as information under this monitor ID, with the
		// exception attached.
		monitorEventListener.information(this.monitorId, e.getMessage(), 2, e);
	}

	private void fireEvent(MQMessage message) {
		// The transport is passed as the message converter.
		UnmaskedMonitorEvent event = MQMonitorEvent.create(knownReplyQueues, 
				queueName, message, recorder.getTransport(), subQmgr, 
				operationReplyQueueName);
		monitorEventListener.eventReceived(EventControllers.NONE,
				this.monitorId, event);
	}

	@Override
	public String toString() {
		return "MQMonitorListener (" + this.monitorId + ") - " + this.queueName;
	}

	@Override
	public boolean isEquivalentTo(MQMessageListener other) {
		if (!(other instanceof MQMonitorMessageListener)) {
			return false;
		}
		MQMonitorMessageListener otherListener = (MQMonitorMessageListener) other;

		boolean sameIds = StringUtils.equals(getMonitorId(), otherListener.getMonitorId());
		boolean sameQs = StringUtils.equals(getQueueName(), otherListener.getQueueName());
		boolean sameEventListeners = ObjectUtils.equals(getMonitorEventListener(), otherListener.getMonitorEventListener());
		if (!(sameIds && sameQs && sameEventListeners)) {
			return false;
		}
		else {
			return super.isEquivalentTo(other);
		}
	}
}
