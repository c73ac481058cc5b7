/*
 * Turns one received MQMessage into an UnmaskedMonitorEvent. It trims the queue names, works out
 * the reply queue, a description, the timestamp, the correlation ID and a request or reply
 * direction. The caller's replyQs set carries state between calls: static reply-to names are added
 * to it, and later messages on those queues count as replies.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.mq.MQDynamicFormatter;
import com.talnoro.a3.mq.MQMessageHeaderReuseTransformer;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.utils.MQMessageToA3MessageCoverter;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.ibm.mq.MQMessage;

import java.util.GregorianCalendar;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class MQMonitorEvent {

	public static UnmaskedMonitorEvent create(Set<String> replyQs, String queueName,
			MQMessage message, MQMessageToA3MessageCoverter msgConverter,
			String subQmgr, String operationReplyQueueName) {

		queueName = trimmed(queueName);
		String replyQueueName = trimmed(message.replyToQueueName);
		// Blank reply-to names turn into null here, so both the description and the direction
		// treat them as absent.
		replyQueueName = getReplyQueue(replyQs, queueName, replyQueueName);

		return new DefaultUnmaskedMonitorEvent(
				getA3Message(queueName, message, msgConverter, subQmgr,
						operationReplyQueueName),
						getDescription(queueName, replyQueueName),
						getTimestamp(message), MQTransport.getCorrelationId(message),
						getDirectionType(replyQs, queueName, message, replyQueueName));
	}

	/**
	 * Message types other than the two listed fall back to queue knowledge. A queue already in
	 * replyQs, or one with a dynamic name, gives REPLY. Otherwise a reply-to name gives REQUEST,
	 * and with neither the result is UNKNOWN.
	 */
	private static DirectionType getDirectionType(Set<String> replyQs, String queueName, MQMessage message, String replyToQueueName) {
		DirectionType dir;
		// message types: 1 = request, 2 = reply
		switch (message.messageType) {
		case 1: dir = DirectionType.REQUEST; break;
		case 2: dir = DirectionType.REPLY; break;
		default:
			if (replyQs.contains(queueName) || MQMessageHeaderReuseTransformer.isDynamicQueueName(queueName)) {
				dir = DirectionType.REPLY;
			} else if (replyToQueueName != null) {
				dir = DirectionType.REQUEST;
			}else {
				dir = DirectionType.UNKNOWN;
			}
		}
		return dir;
	}

	/**
	 * For example, queue "Q1" with reply queue "R1" gives "Q1 (R1)", and with no reply queue just
	 * "Q1".
	 */
	private static String getDescription(String queueName, String replyToQueueName) {
		String desc;
		if (replyToQueueName != null) {
			desc = queueName + " (" + replyToQueueName + ")";
		}else {
			desc = queueName;
		}
		return desc;
	}

	private static String getReplyQueue(Set<String> replyQs, String queueName, String replyToQueueName) {
		if (StringUtils.isNotBlank(replyToQueueName)) {
			// Dynamic reply queue names are returned but not remembered in replyQs.
			if (! MQMessageHeaderReuseTransformer.isDynamicQueueName(replyToQueueName)) {
				replyQs.add(replyToQueueName);
			}
			return replyToQueueName;
		}
		return null;
	}

	private static String trimmed(String queueName) {
		if (queueName != null) {
			queueName = queueName.trim();
		}
		return queueName;
	}

	private static long getTimestamp(MQMessage message) {
		// Messages without a put time are stamped with the current time.
		return message.putDateTime != null
				? message.putDateTime.getTimeInMillis()
						: new GregorianCalendar().getTimeInMillis();
	}

	/**
	 * The transport's converter builds the A3Message. An exception here is printed and leaves the
	 * event with a null message.
	 */
	private static A3Message getA3Message(String queueName, MQMessage message,
			MQMessageToA3MessageCoverter msgConverter, String subQmgr,
			String operationReplyQueueName) {
		A3Message a3Message = null;
		try{
			long rcvdTimestamp = System.currentTimeMillis();

			MessageFormatter formatter = MQDynamicFormatter.getInstance();
			a3Message = msgConverter.convertToA3Message(
					queueName, formatter, message, rcvdTimestamp, subQmgr, operationReplyQueueName);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return a3Message;
	}
}
