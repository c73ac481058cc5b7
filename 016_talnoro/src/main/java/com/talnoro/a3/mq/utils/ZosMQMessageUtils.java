/*
 * Strips a dead-letter header with reason 0 from an MQ message and reports the queue that message
 * was originally addressed to. getQueueAndRemoveDLHIfPresent parses the message's headers and
 * finds the first such DLH. It serialises the remaining headers into a fresh message, then calls
 * overwriteHeaderInfoFromDLH to restore the descriptor fields saved from the input. If anything
 * fails along the way, the caller's message and queue name are returned unchanged.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.ghTester.recordingstudio.MQQueueManagerEventSource;
import com.talnoro.utils.PairValue;
import com.ibm.mq.MQMessage;
import com.ibm.mq.headers.MQDLH;
import com.ibm.mq.headers.MQDataException;
import com.ibm.mq.headers.MQHeaderList;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZosMQMessageUtils {

	public static PairValue<String, MQMessage> getQueueAndRemoveDLHIfPresent(MQMessage message, String originalQueue) throws MQDataException, IOException {
		MQHeaderList headerList = new MQHeaderList(message, true);
		// Empty header list, do nothing.
		if(headerList.isEmpty()) {
			return PairValue.of(originalQueue, message);
		}

		// Check the header list for the DLH header.
		String sourceQueue = originalQueue;
		MQDLH toRemove = null;
		for (Object object : headerList) {
			if(!(object instanceof MQDLH) ) {
				continue;
			}
			MQDLH mqdlh = (MQDLH) object;

			// Only a DLH with reason 0 (MQRC_NONE) is removed; any other DLH is left in place.
			if(mqdlh.getReason() == 0) {
				// Trailing padding is trimmed from the DLH destination queue name, so "APP.IN    "
				// becomes "APP.IN"; the loop stops at the first match.
				originalQueue = mqdlh.getDestQName().trim();
				toRemove = mqdlh;
				break;
			}
		}

		// DLH removal.
		if(toRemove != null) {
			// Holds the input message so a failure after the reassignment below can hand it back
			// intact.
			MQMessage sourceMessage = message;
			try {
				// Grab check point values
				GregorianCalendar orignalPutDateTime = message.putDateTime;
				byte[] msgId = message.messageId;
				byte[] correlId = message.correlationId;
				int msgType = message.messageType;
				int appType = message.putApplicationType;
				String appName = message.putApplicationName;
				String appOriginId = message.applicationIdData;
				String appOriginData = message.applicationOriginData;
				String replyQueue = message.replyToQueueName;
				String replyQmgr = message.replyToQueueManagerName;
				int seqNum =  message.messageSequenceNumber;
				int offset = message.offset;
				int length = message.originalLength;
				int msgFlags = message.messageFlags;
				int priority = message.priority;
				String userId = message.userId;
				byte accountingToken[] = message.accountingToken;

				// Remove the header, and write the message back.
				headerList.remove(toRemove);

				message = new MQMessage();
				// The fresh message receives only the headers left in the list after the DLH was
				// removed.
				headerList.write(message, true);

				overwriteHeaderInfoFromDLH(message, orignalPutDateTime, toRemove, msgId, correlId, msgType, appType, appName,
						replyQueue, replyQmgr, seqNum, offset, length, msgFlags, priority, userId, accountingToken,
						appOriginId, appOriginData);
			} catch (Throwable t) {
				// Catching Throwable means any error here leaves the result equal to the input
				// pair instead of propagating.
				Logger.getLogger(MQQueueManagerEventSource.class.getName()).log(Level.SEVERE, "Failed to remove DLH header", t);
				message = sourceMessage;
				originalQueue = sourceQueue;
			}
		}
		return PairValue.of(originalQueue, message);
	}

	public static void overwriteHeaderInfoFromDLH(MQMessage message, GregorianCalendar orignalPutDateTime, MQDLH dlh, byte[] orignalMsgId, byte[] orignalCorrelId,
			int msgType, int appType, String appName, String replyQueue, String replyQmgr, int seqNum, int offset, int length,
			int msgFlags, int priority, String userId, byte[] accountingToken, String appOriginId, String appOriginData)
	{
		// In a DLH these fields describe the data that follows it, so the rebuilt message takes
		// them rather than the input's values.
		String format = dlh.getFormat();
		int encoding = dlh.getEncoding();
		int codedCharSetId = dlh.getCodedCharSetId();

		// Take format, encoding and character set from the DLH; restore the original message descriptor values
		message.format =format;
		message.characterSet = codedCharSetId;
		message.encoding = encoding;
		// The remaining fields are copied back unchanged, so the rebuilt message keeps the input's
		// identity, timing and reply-to routing.
		message.putDateTime = orignalPutDateTime;
		message.messageId = orignalMsgId;
		message.correlationId = orignalCorrelId;
		message.messageType = msgType;
		message.messageSequenceNumber = seqNum;
		message.offset = offset;
		message.originalLength = length;
		message.messageFlags = msgFlags;
		message.priority = priority;
		message.userId = userId;
		message.accountingToken = accountingToken;
		message.putApplicationType = appType;
		message.putApplicationName = appName;
		message.replyToQueueName = replyQueue;
		message.replyToQueueManagerName = replyQmgr;
		message.applicationIdData = appOriginId;
		message.applicationOriginData = appOriginData;
	}
}
